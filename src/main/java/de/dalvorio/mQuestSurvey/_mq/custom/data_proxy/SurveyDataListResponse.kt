/*
 * The list stays empty when the answer lacks the field or the request failed.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

/** A survey-data answer {"response": [...]}. */
class SurveyDataListResponse : SyncResponse() {
    var response: List<Any?> = emptyList()
}
