/*
 * Callbacks for gateway reads; SyncTask.Get calls them on the main thread, and didGetFailed for a
 * missing or non-2xx answer.
 */
package de.dalvorio.mQuestSurvey._mq.sync

import android.content.Context
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

interface Sync {
    interface Callback {
        interface Get {
            fun didGet(context: Context?, response: SyncResponse?, syncType: Int, syncContext: Int)

            fun didGetFailed(context: Context?, response: SyncResponse, syncType: Int, syncContext: Int)
        }
    }
}
