/*
 * Connects survey form elements to SurveyDataRequest in both directions. getRequestContext reads
 * the request parameters from the child inputs of a composite question, using one of two property
 * schemes chosen by survey_data_request_version. applyObjectResponse and applyListResponse write
 * the fetched data back into the content providers of a SurveyViewAdapter and notify the adapter
 * per changed index. Object data is spread over every provider that names a JSON key path, while
 * list data goes whole into the first container element. prepareRequest calls prepareResponse on
 * the providers flagged as request context.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor
import de.dalvorio.mQuest.base.SurveyModel
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey._mq.tools.JsonTools
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter
import de.dalvorio.mQuestSurvey.survey.content.AbstractUserInputContentProvider
import org.json.JSONArray
import org.json.JSONObject

class SurveyDataRequestControl {

    companion object {
        /**
         * Shared instance; the class keeps no per-request state.
         */
        val it: SurveyDataRequestControl = SurveyDataRequestControl()
    }

    private val log: IMQuestLoggingAdaptor = AbstractLoggingAdaptorFactory.getLoggingAdaptor(this::class.java.simpleName)

    fun getRequestContext(compositeSurveyElement: ISurveyElement?): Map<String, String> {
        // only composite questions (type 9) carry a request context
        if (compositeSurveyElement == null || compositeSurveyElement.type != 9) return emptyMap()

        // The version defaults to "1", and only the exact value "2" selects the V2 scheme.
        val dataRequestVersion: String = SurveyModel.getStringProperty(compositeSurveyElement, "survey_data_request_version", "1")

        // The cast relies on type 9 elements implementing ICompositeQuestion; any other element
        // type would throw ClassCastException here.
        val compositeQuestion: ICompositeQuestion = compositeSurveyElement as ICompositeQuestion

        return if("2" == dataRequestVersion) getRequestContextV2(compositeQuestion)
        else getRequestContextV1(compositeQuestion)
    }

    /**
     * Each child flagged as context adds one pair, its own key property mapped to its answer, e.g.
     * key "zip" answered "10115" gives {"zip":"10115"}. Children without a key or an answer are
     * skipped, and a repeated key keeps the later child's answer.
     */
    private fun getRequestContextV1(compositeQuestion: ICompositeQuestion): Map<String, String> {
        val result: MutableMap<String, String> = HashMap()
        for (item in compositeQuestion.compositeQnList) {
            val compositeUserInput = item as ISurveyElement
            val isContext: Boolean = SurveyModel.getBoolProperty(compositeUserInput, "survey_data_request_context", false)
            if (!isContext) continue

            val contextKey: String? = SurveyModel.getStringProperty(compositeUserInput, "survey_data_request_context_key", null)
            if (contextKey == null) continue

            val userResponse: String? = compositeUserInput.response.responseText
            if (userResponse == null) continue

            result[contextKey] = userResponse
        }
        return result
    }

    /**
     * Here the key property only marks the child whose answer becomes the key, and another child
     * answers the value, e.g. answers "customer_id" and "42" give {"customer_id":"42"}. At most
     * one pair results, and later marked children overwrite earlier ones.
     */
    private fun getRequestContextV2(compositeQuestion: ICompositeQuestion): Map<String, String> {

        var key: StringBuilder? = null
        var value: String? = null

        for (item in compositeQuestion.compositeQnList) {
            val compositeUserInput = item as ISurveyElement
            if (SurveyModel.getStringProperty(compositeUserInput, "survey_data_request_context_key", null) != null) {
                val userResponse: String? = compositeUserInput.response.responseText
                if (userResponse == null) continue
                key = StringBuilder(userResponse)
            }
            else if (SurveyModel.getStringProperty(compositeUserInput, "survey_data_request_context_value", null) != null) {
                val userResponse: String? = compositeUserInput.response.responseText
                if (userResponse == null) continue
                value = userResponse
            }
        }

        // A missing key or value yields an empty map, which SurveyDataRequest rejects as an
        // invalid parameter.
        return if(key == null || value == null) emptyMap() else mapOf(Pair(key.toString(), value))
    }

    fun applyObjectResponse(objectResponse: SurveyDataObjectResponse, adapter: SurveyViewAdapter) {
        val providerCount = adapter.contentProviderCount

        for (i in 0 until providerCount) {
            val provider = adapter.getContentProvider(i)
            // Providers without a key path are left unchanged.
            val jsonKeyPath = requestResponseKey(provider.surveyElementModel) ?: continue

            val jsonString = resolve(jsonKeyPath, objectResponse.response)

            // The cast assumes each provider with a key path is an
            // AbstractUserInputContentProvider.
            val data = (provider as AbstractUserInputContentProvider).data
            data.setResponse(jsonString)
            adapter.notifyContentProviderResponseSectionChanged(i)
        }
    }

    fun applyListResponse(listResponse: SurveyDataListResponse, adapter: SurveyViewAdapter) {
        val providerCount = adapter.contentProviderCount

        for (i in 0 until providerCount) {
            val provider = adapter.getContentProvider(i)
            if (!isResponseDataContainer(provider.surveyElementModel)) continue

            // The list is serialized as a JSON array string and stored as the provider's response
            // text.
            val jsonString = JSONArray(listResponse.response).toString()

            val data = (provider as AbstractUserInputContentProvider).data
            data.setResponse(jsonString)
            adapter.notifyContentProviderResponseSectionChanged(i)
            // Only in the list path is a reaction triggered, and the return leaves the first
            // matching container as the only one filled.
            provider.triggerReaction()
            return
        }
    }

    fun surveyDataResponseType(compositeElement: ISurveyElement): String {
        // The default "object" is treated by SurveyDataRequest as a non-list response.
        return SurveyModel.getStringProperty(compositeElement, "survey_data_response_type", "object")
    }

    private fun requestResponseKey(surveyElement: ISurveyElement?): String? {
        if (surveyElement == null) return null

        return when (surveyElement.type) {
            // Only element types 3 and 4 can carry a response key path; other types get none.
            3, 4 -> SurveyModel.getStringProperty(surveyElement, "survey_data_request_response_key", null)
            else -> null
        }
    }

    private fun resolve(jsonKeyPath: String, jsonObject: Map<String?, Any?>): String {
        // The map is wrapped in a JSONObject so JsonTools can walk the key path through it.
        val json = JSONObject(jsonObject)
        return JsonTools.it.resolve(jsonKeyPath, json)
    }

    private fun isResponseDataContainer(surveyElement: ISurveyElement?): Boolean {
        if (surveyElement == null) return false

        // A container must be type 3 and have the response property set, whatever its value.
        return surveyElement.type == 3
                && SurveyModel.getStringProperty(surveyElement, "survey_data_request_response", null) != null
    }

    fun prepareRequest(adapter: SurveyViewAdapter) {
        val providerCount = adapter.contentProviderCount
        for (i in 0 until providerCount) {
            val provider: AbstractSurveyElementContentProvider<*> = adapter.getContentProvider(i)
            // This uses the same context flag that the V1 scheme reads.
            val isContext: Boolean = SurveyModel.getBoolProperty(provider.surveyElementModel, "survey_data_request_context", false)
            if (!isContext) continue

            provider.prepareResponse()
        }

    }

}
