package de.dalvorio.mQuestSurvey._mq.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Requests to the gateway. Each runs on its own thread and calls back on the main thread.
 */
class SyncTask {

    class Input private constructor(
        val url: HttpUrl,
        val headers: Map<String, String>,
        val responseClass: Class<out SyncResponse>,
        val body: String?,
    ) {
        companion object {
            /** With a body the request POSTs it as JSON. */
            @JvmStatic
            @JvmOverloads
            fun build(url: HttpUrl, headers: Map<String, String>, responseClass: Class<out SyncResponse>, body: String? = null) =
                Input(url, headers, responseClass, body)
        }
    }

    /**
     * A GET (or POST) whose JSON answer is read into the input's response class. An answer other than 2xx,
     * or none (code 0), goes to didGetFailed with the error text in details.
     */
    class Get(
        private val context: Context,
        private val callback: Sync.Callback.Get,
        private val syncType: Int = 101,
        private val syncContext: Int = 99,
    ) {
        fun execute(input: Input) {
            thread {
                val response = try {
                    val request = Request.Builder().url(input.url).headers(input.headers.toHeaders())
                        .apply { input.body?.let { post(it.toRequestBody("application/json".toMediaType())) } }
                    client.newCall(request.build()).execute().use {
                        val body = it.body!!.string()
                        val parsed = if (it.isSuccessful && body.isNotEmpty()) mapper.readValue(body, input.responseClass) else null
                        (parsed ?: input.responseClass.getDeclaredConstructor().newInstance()).apply {
                            code = it.code
                            if (!it.isSuccessful) details = body.ifEmpty { it.message }
                        }
                    }
                } catch (e: IOException) {
                    input.responseClass.getDeclaredConstructor().newInstance().apply { details = e.message }
                }
                Handler(Looper.getMainLooper()).post {
                    if (response.code in 200..299) callback.didGet(context, response, syncType, syncContext)
                    else callback.didGetFailed(context, response, syncType, syncContext)
                }
            }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}
