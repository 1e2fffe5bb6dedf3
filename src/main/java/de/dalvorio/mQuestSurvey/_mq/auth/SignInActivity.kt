/*
 * Shows a form for user and password, sends the request on a background thread, and back on the UI
 * thread either shows an error under the button or stores the tokens and closes. The user field
 * starts from the stored gateway user, and a successful sign-in replaces that setting with the
 * trimmed user typed. A failed attempt leaves the screen open for another try.
 */
package de.dalvorio.mQuestSurvey._mq.auth

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.StandardToolbar
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.ToolbarTitle
import de.dalvorio.mQuestSurvey.ui.theme.MQuestTheme
import kotlin.concurrent.thread
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The sign-in of the OpenID Connect profile: user and password go to the gateway's token endpoint
 * (password grant); its tokens are kept and the screen answers with result code 511.
 */
class SignInActivity : ComponentActivity() {
    /**
     * Looks the DAO up through the factory on each use rather than holding it.
     */
    private val dao get() = AbstractQuestioningBaseFactory.getInstance().propertiesDAO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MQuestTheme {
                // Starts with the stored gateway user; with emptyIfMissing set, the field starts
                // empty rather than null when none is stored.
                var user by remember { mutableStateOf(dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true)) }
                // The password starts empty; no stored password is shown here.
                var password by remember { mutableStateOf("") }
                // Empty until a sign-in fails; the red text below then shows the failure message.
                var error by remember { mutableStateOf("") }
                Scaffold(topBar = { StandardToolbar { ToolbarTitle(i18n("SIGN_IN_TITLE")) } }) { padding ->
                    Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(user, { user = it }, label = { Text(i18n(I18NTexts.CONFIG_DIALOG_USER_FIELD_LABEL)) })
                        OutlinedTextField(
                            password, { password = it }, label = { Text(i18n(I18NTexts.CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL)) },
                            visualTransformation = PasswordVisualTransformation(),
                        )
                        // The user is trimmed before it is sent and stored; the password goes as
                        // typed.
                        Button(onClick = { signIn(user.trim(), password) { error = it } }) { Text(i18n("SIGN_IN_COMMAND_LABEL")) }
                        Text(error, color = Color.Red)
                    }
                }
            }
        }
    }

    /**
     * onError runs on the UI thread, and only when no token answer came.
     */
    private fun signIn(user: String, password: String, onError: (String) -> Unit) {
        // The tenant sent is the mandator from the properties DAO.
        val form = FormBody.Builder().add("grant_type", "password").add("username", user).add("password", password)
            .add("tenant", dao.mandator).build()
        // Built from the host setting, with https added when the host names no scheme.
        val url = ManagementControl.instance().gatewayUrl(this) + "/ServiceGateway/auth/token"
        thread {
            // Network failures, non-2xx answers and a missing body all end in null, so the user
            // sees one message for each of them.
            val answer = runCatching {
                client.newCall(Request.Builder().url(url).post(form).build()).execute()
                    .use { if (it.isSuccessful) it.body!!.string() else null }
            }.getOrNull()
            // Storing, finishing and onError's change of Compose state run on the UI thread.
            runOnUiThread {
                if (answer == null) {
                    onError(i18n("SIGN_IN_FAILED"))
                } else {
                    // Stores the tokens with their arrival time, from which AuthToken judges
                    // expiry.
                    Authenticathor.storeToken(this, answer)
                    // Remembers the user who signed in, so the next sign-in starts with that name.
                    dao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, user, true)
                    setResult(511)
                    finish()
                }
            }
        }
    }

    private fun i18n(key: String) = I18NTexts.getI18NText(key)

    companion object {
        // One client shared by all sign-in screens of the process.
        private val client = OkHttpClient()
    }
}
