package de.dalvorio.mQuestSurvey._mq.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import de.dalvorio.core.mese.security.CxStringEncoder
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import java.io.IOException
import kotlin.concurrent.thread
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Signing in to the gateway. The OpenID Connect profile signs in on SignInActivity at the gateway's
 * token endpoint and sends the access token; the other profiles send the user and password of the
 * settings.
 */
class Authenticathor {

    /** Starts the sign-in; it answers the request with result code 511 once it holds a token. */
    fun login(context: Context, requestCode: Int, options: Bundle?) {
        (context as Activity).startActivityForResult(Intent(context, SignInActivity::class.java), requestCode, options)
    }

    companion object {
        private const val TOKEN = "oidc_token"
        private val instance = Authenticathor()
        private val client = OkHttpClient()
        private val dao get() = AbstractQuestioningBaseFactory.getInstance().propertiesDAO

        @JvmStatic
        fun instance() = instance

        @JvmStatic
        fun displayUserAuth(context: Context) = !getToken(context).hasValidRefreshToken()

        @JvmStatic
        fun getToken(context: Context) = AuthToken(JSONObject(dao.getUTF(TOKEN, true, false) ?: "{}"))

        /** Keeps the token endpoint's answer with the time it came; null forgets the tokens. */
        @JvmStatic
        fun storeToken(context: Context?, responseText: String?) {
            val token = responseText?.let { JSONObject(it).put(AuthToken.RECEIVED_AT, System.currentTimeMillis()).toString() }
            dao.setUTF(TOKEN, token, true)
        }

        /** Renews an expired access token with the refresh token; false when the access token still holds. */
        fun doRefreshToken(context: Context, callback: AuthRequest.RefreshTokenCallback): Boolean {
            val token = getToken(context)
            if (token.hasValidAccessToken()) return false
            val form = FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", token.refreshToken).build()
            val request = Request.Builder().url(ManagementControl.instance().gatewayUrl(context) + "/ServiceGateway/auth/token").post(form).build()
            thread {
                val (code, text) = try {
                    client.newCall(request).execute().use { it.code to it.body!!.string() }
                } catch (e: IOException) {
                    0 to e.message
                }
                Handler(Looper.getMainLooper()).post {
                    if (code == 200) callback.didRefreshToken(code, 0, text) else callback.didRefreshTokenFailed(code, text)
                }
            }
            return true
        }

        @JvmStatic
        fun basicAuthHeader(context: Context): String {
            val password = dao.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true)
            return Credentials.basic(
                dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true),
                if (password.isEmpty()) "" else CxStringEncoder(dao).decrypt(password),
            )
        }
    }
}

/** The tokens of the token endpoint as Authenticathor.storeToken keeps them. */
class AuthToken(private val json: JSONObject) {
    val accessToken: String get() = json.optString("access_token")
    val refreshToken: String get() = json.optString("refresh_token")

    fun hasValidAccessToken() = System.currentTimeMillis() < json.optLong(RECEIVED_AT) + json.optLong("expires_in") * 1000

    fun hasValidRefreshToken() = json.optString("refresh_token").isNotEmpty() &&
        System.currentTimeMillis() < json.optLong(RECEIVED_AT) + json.optLong("refresh_expires_in") * 1000

    companion object {
        const val RECEIVED_AT = "received_at"
    }
}
