/*
 * Fetches survey data over HTTP for a caller that implements SurveyDataRequestCallback.
 * performRequest stores weak references to the context and callback, then prepareAuth decides
 * whether authentication must happen first; when it does, the token callbacks store the token and
 * resume through proceedRequest. proceedRequest builds the URL with prepareRequestUrl, adds an
 * Authorization header, picks the response class from the callback's response type and starts
 * SyncTask.Get, whose outcome arrives in didGet or didGetFailed and is forwarded to the callback.
 * The singleton keeps only the latest context and callback, so a second performRequest before
 * completion redirects the first request's results.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import android.content.Context
import android.text.TextUtils
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.sync.Sync
import de.dalvorio.mQuestSurvey._mq.sync.SyncTask
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.lang.ref.WeakReference

class SurveyDataRequest : Sync.Callback.Get, AuthRequest.GetTokenCallback, AuthRequest.RefreshTokenCallback {

    companion object {
        /**
         * Single shared instance; the per-request fields below are overwritten by each
         * performRequest call.
         */
        val instance: SurveyDataRequest = SurveyDataRequest()
    }

    private val log: IMQuestLoggingAdaptor = AbstractLoggingAdaptorFactory.getLoggingAdaptor(this::class.java.simpleName)

    /**
     * Reading these lateinit fields before any performRequest call throws
     * UninitializedPropertyAccessException. They are weak references, so once the caller or
     * context is collected, proceedRequest stops and results are dropped.
     */
    private lateinit var callbackRef: WeakReference<SurveyDataRequestCallback>
    private lateinit var contextRef: WeakReference<Context>

    fun performRequest(context: Context, callback: SurveyDataRequestCallback) {
        // Both references must be set before prepareAuth, because the auth callbacks read them to
        // resume the request.
        this.contextRef = WeakReference(context)
        this.callbackRef = WeakReference(callback)
        if (prepareAuth(context)) {
            proceedRequest()
        }
    }

    /**
     * Returns true when the request may go ahead at once. Under OIDC it returns false after
     * starting a user login, or when doRefreshToken returns true, in which case this object
     * receives the refresh result; without OIDC it always returns true.
     */
    private fun prepareAuth(context: Context): Boolean {
        if (ManagementControl.instance().authViaOidc(context)) {
            if (Authenticathor.displayUserAuth(context)) {
                Authenticathor.instance().login(context, 224, null)
                return false
            } else {
                if (Authenticathor.doRefreshToken(context, this)) {
                    return false
                }
            }
        }
        return true
    }

    private fun proceedRequest() {
        val callback: SurveyDataRequestCallback? = callbackRef.get()
        val context: Context? = contextRef.get()
        if (callback == null || context == null) {
            log.error("Callback- or context reference got lost during survey-data-request!")
            return
        }

        // A null URL stops the request; prepareRequestUrl has already reported the failure to the
        // callback, except when the OIDC endpoint is null, where no callback is called.
        val url: HttpUrl = prepareRequestUrl(context, callback) ?: return

        // The header follows the same authViaOidc switch as the URL: a bearer access token for
        // OIDC, otherwise the basic auth header.
        val authHeader =
                if (ManagementControl.instance().authViaOidc(context)) {
                    val token = Authenticathor.getToken(context)
                    mapOf("Authorization" to "Bearer ${token.accessToken}")
                } else {
                    val basicAuth = Authenticathor.basicAuthHeader(context)
                    mapOf("Authorization" to basicAuth)
                }

        // Only the exact string "list" selects the list class; any other value, including
        // "object", selects the object class.
        val responseClass =
                if ("list" == callback.surveyDataResponseType()) SurveyDataListResponse::class.java
                else SurveyDataObjectResponse::class.java
        val input = SyncTask.Input.build(url, authHeader, responseClass)

        // The result comes back asynchronously to didGet or didGetFailed on this object.
        SyncTask.Get(context, this, 101, 99).execute(input)
    }

    /**
     * Under OIDC the URL is endpoint/tenant[/path]/data, e.g. endpoint E, tenant t1, path p gives
     * E/t1/p/data, and a null or empty path gives E/t1/data. Otherwise it is the gateway URL plus
     * a fixed proxy path, and the tenant is not used.
     */
    private fun prepareRequestUrl(context: Context, callback: SurveyDataRequestCallback): HttpUrl? {
        val baseURL: StringBuilder

        val mc: ManagementControl = ManagementControl.instance()
        val tenant: String = mc.getTenantConfig(context)
        if (mc.authViaOidc(context)) {
            val endpoint: String? = callback.surveyDataRequestEndpoint()
            if (endpoint == null) {
                return null
            } else {
                baseURL = StringBuilder(endpoint)
            }
            baseURL.append("/")
            baseURL.append(tenant)

            val path: String = callback.surveyDataRequestPath() ?: ""
            baseURL.append(if (path.isEmpty()) "" else "/${path}")
            baseURL.append("/data")
        } else {
            baseURL = StringBuilder(mc.gatewayUrl(context))
            baseURL.append("/ServiceGateway/SyncService/v1/survey-data-proxy")
        }

        // toHttpUrlOrNull yields null for a malformed or non-HTTP(S) string.
        val httpUrl: HttpUrl? = baseURL.toString().toHttpUrlOrNull()
        if (httpUrl == null) {
            val errorMessage: String = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NO_ENDPOINT")
            callback.onSurveyDataRequestFailed(errorMessage)
            return null
        }

        val requestParams: Map<String, String> = callback.surveyDataRequestParameters()
        // At least one parameter is required; an empty map fails the request.
        if (requestParams.isEmpty()) {
            val errorMessage: String = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_INVALID_PARAM")
            callback.onSurveyDataRequestFailed(errorMessage)
            return null
        }

        val httpUrlBuilder: HttpUrl.Builder = httpUrl.newBuilder()
        // Each pair becomes two adjacent query parameters, e.g. {"id":"7"} gives
        // ?query_key=id&query_value=7. Several pairs repeat these two names in the map's iteration
        // order.
        for (requestParam in requestParams) {
            val name: String = requestParam.key
            val value: String = requestParam.value
            // One empty name or value fails the whole request rather than skipping that pair.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                val errorMessage: String = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_INVALID_PARAM")
                callback.onSurveyDataRequestFailed(errorMessage)
                return null
            } else {
                httpUrlBuilder.addQueryParameter("query_key", name)
                httpUrlBuilder.addQueryParameter("query_value", value)
            }
        }

        return httpUrlBuilder.build()
    }

    /**
     * With the callback gone the result is dropped; an unexpected response type is only logged,
     * and the callback is not notified.
     */
    override fun didGet(context: Context?, response: SyncResponse?, syncType: Int, syncContext: Int) {
        val callback = callbackRef.get() ?: return
        when (response) {
            is SurveyDataListResponse -> {
                callback.onSurveyDataListResponse(response)
            }
            is SurveyDataObjectResponse -> {
                callback.onSurveyDataObjectResponse(response)
            }
            else -> {
                log.error("Unknown SurveyDataRequest SyncResponse type!")
            }
        }
    }

    override fun didGetFailed(context: Context?, response: SyncResponse, syncType: Int, syncContext: Int) {

        // A 404 gets its own message. Any other code is logged and reported as the generic error
        // text plus a code-specific message, separated by a blank line.
        val errorMessage: String = if (response.code == 404) {
            I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NOT_FOUND")
        } else {
            log.error("Survey-data-request failed: ${response.details}")

            "${I18NTexts.getI18NText("SURVEY_DATA_REQUEST_ERROR")}\n\n${SyncResponse.Error.messageForCode(response.code)}"
        }

        val callback: SurveyDataRequestCallback? = callbackRef.get()
        callback?.onSurveyDataRequestFailed(errorMessage)
    }

    override fun didGetToken(status: Int, requestCode: Int, responseText: String?) {
        // contextRef.get() may be null here and is passed on as is; proceedRequest then logs the
        // lost reference and stops.
        Authenticathor.storeToken(contextRef.get(), responseText)
        proceedRequest()
    }

    /**
     * The log entry and the callback text differ only in wording; both carry the status and the
     * raw response message.
     */
    override fun didGetTokenFailed(status: Int, responseMessage: String?) {
        val msg = "Authentication for survey-data-request failed ($status): $responseMessage"
        log.error(msg)
        callbackRef.get()?.onSurveyDataRequestFailed("Authentication failed ($status): $responseMessage")
    }

    override fun didRefreshToken(status: Int, requestCode: Int, responseText: String?) {
        // A successful refresh resumes the request in the same way as a newly obtained token.
        Authenticathor.storeToken(contextRef.get(), responseText)
        proceedRequest()
    }

    override fun didRefreshTokenFailed(status: Int, responseMessage: String?) {
        val msg = "Authentication for survey-data-request failed ($status): $responseMessage"
        log.error(msg)
        callbackRef.get()?.onSurveyDataRequestFailed("Authentication failed ($status): $responseMessage")
    }


    /**
     * Implemented by the requester, which supplies the request inputs and receives the parsed
     * response or a localized failure text.
     */
    interface SurveyDataRequestCallback {

        fun onSurveyDataListResponse(response: SurveyDataListResponse)

        fun onSurveyDataObjectResponse(response: SurveyDataObjectResponse)

        fun onSurveyDataRequestFailed(details: String)

        fun surveyDataResponseType(): String

        /**
         * Under OIDC a null endpoint aborts the request; under the gateway path it is not
         * consulted.
         */
        fun surveyDataRequestEndpoint(): String?

        fun surveyDataRequestPath(): String?

        fun surveyDataRequestParameters(): Map<String, String>

    }


}
