/*
 * Drives SettingsActivity under Robolectric and Compose by its visible English texts, then checks
 * what landed in the properties store, I18NTexts or the started intents. Compose pages are reached
 * through click and enter, and the platform admin-password dialog through ShadowAlertDialog.
 * MQuestConfiguration's menu settings and the system language are static and outlive a test, so
 * reset puts them back before each launch. Activities the hub starts are only recorded by
 * Robolectric, so tests relaunch them from the recorded intent and hand results back by hand.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.EditText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import de.dalvorio.core.mese.security.CxStringEncoder
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey.forgetFileProviderFolders
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart
import de.dalvorio.mQuestSurvey.ui.activities.ManageGlobalVars
import de.dalvorio.mQuestSurvey.ui.activities.RecoverBackupSelectionActivity
import de.dalvorio.mQuestSurvey.zxing.ScanActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * An empty rule hosts no activity of its own; it finds the content of whatever
     * ActivityScenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the factory for its current instance instead of one captured when
     * the test object was built.
     */
    private val dao get() = AbstractQuestioningBaseFactory.getInstance().propertiesDAO

    @Before
    fun reset() {
        I18NTexts.setSystemLanguage("en")
        MQuestConfiguration.hiddenCmds = ""
        MQuestConfiguration.adminProtectedCmds = ""
        MQuestConfiguration.adminPassword = ""
    }

    private fun start() = ActivityScenario.launch(SettingsActivity::class.java)

    /** Clicks the text on the topmost screen or dialog, scrolled into view. */
    private fun click(text: String) {
        // A text can be on the hub and in an open dialog at once; the last match is the dialog's.
        // performScrollTo fails for a node outside a scrollable container, which runCatching
        // ignores.
        val node = compose.onAllNodesWithText(text).onLast()
        runCatching { node.performScrollTo() }
        node.performClick()
        // Lets recomposition and the click's effects settle before the next lookup.
        compose.waitForIdle()
    }

    private fun enter(text: String) {
        // onNode needs exactly one text field on screen and fails if there are none or several.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        click("OK")
    }

    private fun answerAdminPassword(password: String) {
        // The admin prompt is a platform AlertDialog whose view is the password EditText, so it is
        // answered through its shadow and not through Compose.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
    }

    @Test
    fun hubStoresFontSizeAndInterviewer() {
        start()
        click("Font size")
        click("14")
        click("OK")
        click("Interviewer name")
        // The surrounding spaces are dropped before the name is stored and shown on the hub.
        enter(" Anna ")
        assertEquals("14", dao.getUTF(MQuestConfigurationKeys.FONT_SIZE, true, false))
        assertEquals("Anna", dao.getUTF(MQuestConfigurationKeys.INTERVIEWER, true, true))
        compose.onNodeWithText("Anna").assertExists()
    }

    @Test
    fun menuVisibilityAndAdminProtection() {
        // Semicolon-separated command ids: this hides the push and global-variable rows, and two
        // other ids are put behind the admin password.
        MQuestConfiguration.hiddenCmds = "push;gv"
        MQuestConfiguration.adminPassword = "1234"
        MQuestConfiguration.adminProtectedCmds = "language;qr_configuration"
        start()
        compose.onNodeWithText("Push messages").assertDoesNotExist()
        compose.onNodeWithText("Global variables").assertDoesNotExist()
        // protected under its own id, not under the scanner switch's
        click("Configuration by QR code")
        // A dialog opens instead of the scanner, which is the admin prompt for that row.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        click("Language")
        answerAdminPassword("0000")
        // A wrong password gives a toast and leaves the language page closed; the right one opens
        // it.
        assertEquals("Wrong admin password", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("App language").assertDoesNotExist()
        click("Language")
        answerAdminPassword("1234")
        compose.onNodeWithText("App language").assertExists()
    }

    @Test
    fun languageSwitchesAppTextsAndReplacesAnUnofferedQuestioningLanguage() {
        File(app.filesDir, "questionnaires").mkdirs()
        // A questionnaire offering fr and en, while the stored questioning language is de, which
        // it lacks.
        File(app.filesDir, "questionnaires/q.json").writeText("""{"name": {"fr": "Q"}, "languages": ["fr", "en"]}""")
        dao.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, "de", true)
        start()
        click("Language")
        // the questionnaires' languages are offered, the first replaces the stored one they lack
        assertEquals("fr", dao.getUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, true, false))
        click("App language")
        click("German (de)")
        click("OK")
        assertEquals("de", dao.getUTF(MQuestConfiguration.APPLICATION_LANGUAGE, true, false))
        assertEquals("Abbrechen", I18NTexts.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL))
    }

    @Test
    fun systemOverviewShows() {
        // Only the port of the stored host is checked on the overview, in its combined row.
        dao.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "http://127.0.0.1:8080", true)
        start()
        click("System overview")
        compose.onNodeWithText("1.0").assertExists()
        compose.onNodeWithText("8080 / no").assertExists()
    }

    @Test
    fun globalVariablesEdited() {
        dao.setGlobalVarValue("region", "north")
        start()
        click("Global variables")
        // The hub only records the start of ManageGlobalVars, so the test launches it from that
        // intent.
        val intent = shadowOf(app).nextStartedActivity
        ActivityScenario.launch<ManageGlobalVars>(intent)
        click("region")
        enter("south")
        click("New variable")
        // The entered text becomes the new variable's name, with an empty value.
        enter("zone")
        assertEquals(mapOf("region" to "south", "zone" to ""), dao.globalVars)
    }

    @Test
    fun backupCreatedSharedAndRestored() {
        // The shadow package manager knows no chooser, so one is registered for ACTION_CHOOSER to
        // let the share intent resolve.
        val chooser = ComponentName("android", "ChooserActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(chooser)
        val filter = IntentFilter(Intent.ACTION_CHOOSER).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        shadowOf(app.packageManager).addIntentFilterForActivity(chooser, filter)
        dao.setUTF(MQuestConfigurationKeys.INTERVIEWER, "Anna", true)
        // Must run before start so the backup's URI is built from this test's app folders.
        forgetFileProviderFolders()
        start()
        click("Create backup")
        click("OK")
        // The chooser wraps the share intent in EXTRA_INTENT, which carries the backup file in
        // EXTRA_STREAM.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("de.dalvorio.mquest.traffic.fileprovider", uri.authority)

        // Changed after the backup, so only a restore can bring the first name back into the
        // preferences file.
        dao.setUTF(MQuestConfigurationKeys.INTERVIEWER, "Bert", true)
        val prefs = File(app.dataDir, "shared_prefs/mquest_properties.xml")
        ActivityScenario.launch(RecoverBackupSelectionActivity::class.java)
        // The backup is listed under the file name that ends its shared URI.
        click(uri.lastPathSegment!!)
        click("OK")
        assertTrue(prefs.readText().contains(">Anna<"))
        // After a restore the app is restarted at MQuestStart.
        assertEquals(MQuestStart::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun configurationByQrCode() {
        val scenario = start()
        click("Configuration by QR code")
        // Without camera permission the first click only requests it.
        scenario.onActivity { assertEquals(Manifest.permission.CAMERA, shadowOf(it).lastRequestedPermission.requestedPermissions[0]) }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        click("Configuration by QR code")
        val scanIntent = shadowOf(app).nextStartedActivity
        // setup runs the lifecycle so the scanner opens its camera.
        val scanner = Robolectric.buildActivity(ScanActivity::class.java, scanIntent).setup().get()
        // One key=value setting per line.
        val config = "gateway_host=http://127.0.0.1:1\ngateway_password=secret\nhiddenCmds=push\nstartScreenTaskDescriptionLines=two"
        val camera = scanner.camera!!
        val size = camera.parameters.previewSize
        // The code is a square with the preview height as its side, so it fits in the frame.
        val code = QRCodeWriter().encode(config, BarcodeFormat.QR_CODE, size.height, size.height)
        // A YUV 4:2:0 frame of width*height*3/2 bytes: luminance first, then chroma set to neutral
        // 128. Byte i is column i % width and row i / width, black where the code's square has a
        // dark module and white elsewhere; with width 4, byte 5 is column 1 of row 1.
        val frame = ByteArray(size.width * size.height * 3 / 2) { i ->
            if (i >= size.width * size.height) 128.toByte()
            else if (i % size.width < size.height && code[i % size.width, i / size.width]) 0 else 255.toByte()
        }
        // The preview frame goes to the scanner, which decodes it and finishes with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)

        scenario.onActivity {
            // The scan result is handed back to the settings activity, which then finishes.
            shadowOf(it).receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
            assertTrue(it.isFinishing)
        }
        assertEquals("http://127.0.0.1:1", dao.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true))
        // The password is stored encrypted, so it is compared after decryption.
        assertEquals("secret", CxStringEncoder(dao).decrypt(dao.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true)))
        compose.onNodeWithText("Push messages").assertDoesNotExist()
        // The text value two is stored as the number 2.
        assertEquals(2, MQuestConfiguration.startScreenTaskDescriptionLines)
    }
}
