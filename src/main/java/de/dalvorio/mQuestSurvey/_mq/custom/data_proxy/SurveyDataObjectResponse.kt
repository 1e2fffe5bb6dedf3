/*
 * The map stays empty when the answer lacks the field or the request failed.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

/** A survey-data answer {"response": {...}}. */
class SurveyDataObjectResponse : SyncResponse() {
    var response: Map<String?, Any?> = emptyMap()
}
