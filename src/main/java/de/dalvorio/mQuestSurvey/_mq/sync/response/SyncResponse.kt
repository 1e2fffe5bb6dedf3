package de.dalvorio.mQuestSurvey._mq.sync.response

import de.dalvorio.mQuest.base.I18NTexts

/**
 * A gateway answer: its HTTP code (0 when none came) and the server's details or the error text.
 */
open class SyncResponse {
    var code: Int = 0
    var details: String? = null

    class Error {
        companion object {
            @JvmStatic
            fun messageForCode(code: Int): String = I18NTexts.getI18NText(
                when (code) {
                    0 -> "SYNC_ERROR_NO_CONNECTION"
                    401, 403 -> "SYNC_ERROR_UNAUTHORIZED"
                    else -> "SYNC_ERROR_SERVER"
                }
            )
        }
    }
}
