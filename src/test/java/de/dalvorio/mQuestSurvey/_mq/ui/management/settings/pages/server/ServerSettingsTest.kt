/*
 * Tests ServerSettingsActivity against a local HTTP gateway from GatewayStub that is started on a
 * free port before each test and stopped after it. Rows are edited by clicking and replacing text
 * in their dialogs. The connection test's outcome is read from the AlertDialog it shows once the
 * request, running on a thread, has finished. The OpenID Connect test then walks through
 * SignInActivity, passing its result back by hand, and checks that a valid token locks the
 * settings.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import android.app.AlertDialog
import android.widget.TextView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.sun.net.httpserver.HttpServer
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.auth.SignInActivity
import de.dalvorio.mQuestSurvey.waitFor
import gateway.GatewayStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ServerSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = AbstractQuestioningBaseFactory.getInstance().propertiesDAO
    private lateinit var gateway: HttpServer
    /**
     * Built from the bound port, because port 0 lets the system choose a free one.
     */
    private val host get() = "http://127.0.0.1:" + gateway.address.port

    @Before
    fun startGateway() {
        I18NTexts.setSystemLanguage("en")
        gateway = GatewayStub.start(0)
    }

    @After
    fun stopGateway() = gateway.stop(0)

    private fun click(text: String) {
        // Requiring a click action skips a non-clickable node with the same text, such as a label
        // of a row's value; exactly one match must remain.
        compose.onNode(hasText(text) and hasClickAction()).performClick()
        compose.waitForIdle()
    }

    private fun edit(row: String, value: String) {
        click(row)
        compose.onNode(hasSetTextAction()).performTextReplacement(value)
        click("OK")
    }

    /** Runs the connection test and returns the message of its dialog. */
    private fun connectionTest(): String {
        // Without the reset, the dialog from an earlier run would satisfy waitFor at once and its
        // message would be read.
        ShadowAlertDialog.reset()
        click("Server settings")
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // Dismissed so it does not stay behind the next run's dialog.
        return dialog.findViewById<TextView>(android.R.id.message).text.toString().also { dialog.dismiss() }
    }

    @Test
    fun profilesAndConnectionTest() {
        val scenario = ActivityScenario.launch(ServerSettingsActivity::class.java)
        click("Profile")
        // The Showcase profile fills in its own server and sets the mandator.
        click("Showcase")
        click("OK")
        compose.onNodeWithText("showcase.example.org").assertExists()
        assertEquals("showcase", dao.mandator)

        // Editing the server switches the profile to manual.
        edit("Server", host)
        compose.onNodeWithText("Manual").assertExists()
        assertEquals("manual", dao.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false))
        assertEquals("Connection OK\ngateway stand-in, user demo, mandator=showcase", connectionTest())

        edit("Password", "wrong")
        // The edit reaches the view model's state, and the next connection test then fails with
        // the server's JSON details.
        scenario.onActivity { assertEquals("wrong", it.serverSettingsViewModel.uiState.value.password) }
        assertEquals("User or password is wrong.\n{\"details\":\"wrong user or password\"}", connectionTest())
    }

    @Test
    fun openIdConnectSignsInAndLocksTheSettings() {
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, host, true)
        val scenario = ActivityScenario.launch(ServerSettingsActivity::class.java)
        click("Profile")
        // Unlike the manual switch above, an edit under this profile keeps it selected.
        click("OpenID Connect")
        click("OK")
        // under OpenID Connect an edit keeps the profile
        edit("Tenant", "t1")
        compose.onNodeWithText("OpenID Connect").assertExists()

        // Under OpenID Connect the connection test first starts SignInActivity, which is only
        // recorded and is launched here by hand.
        click("Server settings")
        val signIn = shadowOf(app).nextStartedActivity
        assertEquals(SignInActivity::class.java.name, signIn.component!!.className)
        ActivityScenario.launch<SignInActivity>(signIn)
        compose.onNode(hasSetTextAction() and hasText("User")).performTextReplacement("demo")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement("demo")
        click("Sign in")
        // Sign-in runs on a thread, so the test waits until no user authentication is due any
        // more.
        waitFor { !Authenticathor.displayUserAuth(app) }
        assertEquals("demo", dao.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true))

        // the sign-in's answer 511 repeats the test, now with the token
        ShadowAlertDialog.reset()
        // Passes result code 511 back to the settings activity, which repeats the connection test.
        scenario.onActivity { shadowOf(it).receiveResult(signIn, 511, null) }
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val message = ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals("Connection OK\ngateway stand-in, user token, mandator=t1", message.toString())

        // with a valid token the settings open locked, with the note why
        ActivityScenario.launch(ServerSettingsActivity::class.java).onActivity {
            val state = it.serverSettingsViewModel.uiState.value
            // All three of profile, mandator and password must be disabled.
            assertFalse(state.profileEnabled || state.mandatorEnabled || state.passwordEnabled)
        }
        compose.onNodeWithText("The settings cannot be changed while you are signed in.").assertExists()

        // without a stored tenant the refresh takes the profile's own, e.g. from a configuration code
        setTenant(dao, "")
        // The profile's tenant is stored under the key with the oidc. prefix, and
        // refreshAfterAuthentication puts it into the state's mandator.
        dao.setUTF("oidc." + MQuestConfigurationKeys.MANDATOR_ID, "t2", true)
        scenario.onActivity {
            it.serverSettingsViewModel.refreshAfterAuthentication()
            assertEquals("t2", it.serverSettingsViewModel.uiState.value.mandator)
        }
    }
}
