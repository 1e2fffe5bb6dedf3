/*
 * Drives the survey activity under Robolectric at xhdpi, with questionnaires copied from test
 * resources into the app's files. Each test starts a questioning through the QuestioningController
 * singleton from a bare activity and builds the survey activity from the intent that was started.
 * It then acts as a user: finding views by text, tapping the nearest clickable ancestor, typing
 * into fields, pressing the floating button and answering dialogs. Assertions read the screen, the
 * latest dialog or toast, and the results stored through the factory's result DAO. Tests that need
 * server data run inside gateway, which keeps a local HTTP server up for the length of the test.
 */
package de.dalvorio.mQuestSurvey.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuestSurvey._mq.ui.survey.navigation.NavigationSelect
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentDao
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController
import de.dalvorio.mQuestSurvey.forgetFileProviderFolders
import de.dalvorio.mQuestSurvey.startGatewayAsServer
import de.dalvorio.mQuestSurvey.waitFor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class SurveyActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same controller serves every test and supplies the current element and survey id.
     */
    private val controller = QuestioningController.getInstance()
    private lateinit var survey: ActivityController<SurveyActivity>

    @Before
    fun setUp() {
        I18NTexts.setSystemLanguage("en")
        // survey.json is copied before every test. Other questionnaires are copied by copy only
        // when a test needs them.
        val file = File(app.filesDir, "questionnaires/survey.json").apply { parentFile!!.mkdirs() }
        javaClass.getResourceAsStream("/questionnaires/survey.json")!!.use { file.writeBytes(it.readBytes()) }
    }

    /**
     * edit rewrites the resource text before it is written, so a test can change one setting of a
     * questionnaire.
     */
    private fun copy(name: String, edit: (String) -> String = { it }) =
        File(app.filesDir, "questionnaires/$name").writeText(edit(javaClass.getResource("/questionnaires/$name")!!.readText()))

    /** Starts the questionnaire's questioning for the task as a task's start button does; the survey screen, if it opened. */
    private fun open(questionnaire: String = "survey.json", task: String? = "task 1", password: String? = null): Activity {
        // A bare activity starts the questioning the way the task list's button would.
        val starter = Robolectric.buildActivity(Activity::class.java).setup().get()
        controller.startQuestioning(starter, questionnaire, task)
        // The password dialog opens during startQuestioning, so it is answered before the started
        // activity is read.
        if (password != null) answer(password)
        // If nothing was started, for example after a wrong password, survey keeps its old value.
        // The starter is returned so tests can check this.
        shadowOf(starter).nextStartedActivity?.let { survey = Robolectric.buildActivity(SurveyActivity::class.java, it).setup() }
        return starter
    }

    private fun start(chapter: String) {
        open()
        tap(chapter)
        next()
    }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun message() = dialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** Types into the dialog's field and taps OK. */
    private fun answer(password: String) {
        // The first EditText in the dialog's view tree is taken as the field.
        all(dialog().window!!.decorView).filterIsInstance<EditText>().first().setText(password)
        ok()
    }

    private fun ok() = button(AlertDialog.BUTTON_POSITIVE)

    private fun button(which: Int) {
        dialog().getButton(which).performClick()
        // Idling lets the click's follow-up work, such as a new screen or dialog, finish before
        // the test reads.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The survey screen's menu items by title. */
    private fun menu(): Map<String, MenuItem> {
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(survey.get()).optionsMenu
        // Items are keyed by title, so if two items share a title only the last one is kept.
        return (0 until menu.size()).map(menu::getItem).associateBy { it.title.toString() }
    }

    private fun menuCommand(title: String) = survey.get().onOptionsItemSelected(menu().getValue(title))

    private fun results(questionnaire: String) = AbstractQuestioningBaseFactory.getInstance().resultDAO.getResults(null, questionnaire)

    /**
     * A depth-first walk in which each view comes before its children.
     */
    private fun all(view: View): Sequence<View> =
        sequenceOf(view) + if (view is ViewGroup) (0 until view.childCount).asSequence().flatMap { all(view.getChildAt(it)) } else emptySequence()

    /**
     * all returns a lazy sequence, so the idle in also runs before any view is visited, and the
     * walk sees the screen after pending work.
     */
    private fun views(root: View = survey.get().window.decorView) = all(root).also { shadowOf(Looper.getMainLooper()).idle() }

    private fun text(text: String, root: View = survey.get().window.decorView) =
        views(root).filterIsInstance<TextView>().first { it.text.toString() == text }

    private fun tap(text: String, root: View = survey.get().window.decorView) =
        generateSequence<View>(text(text, root)) { it.parent as? View }.first { it.isClickable }.performClick()

    private fun next() = survey.get().onFabClicked()

    /**
     * Loads the current survey's stored result by id and returns the response text for the element
     * id, or null when there is none.
     */
    private fun storedResponse(id: Int) = AbstractQuestioningBaseFactory.getInstance().resultDAO.getResult(controller.surveyId().toInt())
        .let { it.responses[it.responseKey(id)]?.responseText }

    @Test
    fun answersTwoQuestionsAndNavigatesToAnotherChapter() {
        start("House")
        tap("yes")
        next()
        field(0).setText("4")
        // The 4 has only been typed; the final assertion shows that leaving through navigation
        // stores it.
        shadowOf(survey.get()).clickMenuItem(SurveyActivity.MENU_NAVIGATION)
        val navigation = Robolectric.buildActivity(NavigationSelect::class.java, shadowOf(survey.get()).nextStartedActivity).setup()
        tap("Tag", navigation.get().window.decorView)
        assertEquals(true, navigation.get().isFinishing)
        text("Scan the tag\nThe chapter \"House\" has been paused.")
        assertEquals("4", storedResponse(112))
    }

    @Test
    fun nfcTextRecordBecomesTheResponse() {
        // Declares NFC so an adapter exists. nfcRules leaves it undeclared and expects the scan to
        // fail.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        start("Tag")
        tap("Start scan")
        // Starting the scan makes the survey activity the one the NFC adapter is enabled for.
        assertSame(survey.get(), shadowOf(NfcAdapter.getDefaultAdapter(app)).enabledActivity)
        // newIntent delivers the tag to the running activity as a discovered NDEF message.
        survey.newIntent(ndef(NdefRecord.createTextRecord("en", "tag 42")))
        text("Last scan:\ntag 42")
        next()
        assertEquals("tag 42", storedResponse(121))
    }

    @Test
    fun pausedQuestioningResumesWhereItWasPaused() {
        start("House")
        tap("yes")
        // Pausing asks for confirmation. After OK the survey closes, and the result is kept with
        // status 1 so that reopening restores the ticked answer.
        tap("Pause")
        ok()
        assertTrue(survey.get().isFinishing)
        open()
        assertTrue((text("yes") as RadioButton).isChecked)
        assertEquals(listOf(1), results("survey.json").map { it.status })
    }

    @Test
    fun questionnairePasswordIsAskedBeforeTheStart() {
        copy("locked.json")
        // A null task runs the questionnaire without one. A wrong password starts no survey and
        // stores no result.
        val starter = open("locked.json", null, "wrong")
        assertEquals("The password of the questionnaire is wrong.", message())
        assertNull(shadowOf(starter).nextStartedActivity)
        assertEquals(0, results("locked.json").size)
        open("locked.json", null, "secret")
        text("Note?")
    }

    @Test
    fun engineMessagesByTheirType() {
        copy("chapters.json") { it.replace("questioning_chapter_validation", "questioning_chapter_strict_validation") }
        open("chapters.json", null)
        // an error only shows
        next()
        assertEquals("Please complete all chapters first.", message())
        ok()
        // The current element still has type 101, so the error did not move the questioning on.
        assertEquals(101, controller.currentElement!!.type)
        // a chapter password is asked until it is right
        tap("Car")
        next()
        // A wrong chapter password brings a new prompt. The right one opens the chapter's
        // question.
        answer("no")
        assertEquals("This chapter is protected. Please enter its password.", message())
        answer("pw")
        text("Car?")
    }

    @Test
    fun completeChapterAsksBeforeItOpensAgain() {
        copy("chapters.json")
        open("chapters.json", null)
        tap("Rooms")
        next()
        // Answering both questions completes Rooms, so the next visit asks before opening it
        // again.
        for (answer in listOf("3", "80")) {
            field(0).setText(answer)
            next()
        }
        tap("Rooms")
        next()
        assertEquals("This chapter is complete. Open it again?", message())
        ok()
        text("Rooms?")
    }

    @Test
    fun dynamicChapterEntriesAndChapterCommands() {
        // With at most one iteration, the dynamic chapter is full after its first entry.
        copy("chapters.json") { it.replace("\"questioning_chapter_max_iterations\": \"2\"", "\"questioning_chapter_max_iterations\": \"1\"") }
        open("chapters.json", null)
        tap("Rooms")
        next()
        assertEquals(setOf("Cancel chapter", "Leave chapter"), menu().keys)
        menuCommand("Cancel chapter")
        assertEquals("Cancel this chapter?", message())
        ok()
        // on to the dynamic chapter, past the overview's validation
        next()
        next()
        ok()
        // At the dynamic chapter with no entries, adding is the only command.
        assertEquals(setOf("Add entry"), menu().keys)
        menuCommand("Add entry")
        field(0).setText("Ann")
        // Once the entry has an answer, adding gives way to leaving the entry or the chapter.
        assertEquals(setOf("Leave chapter", "Leave entry"), menu().keys)
        menuCommand("Leave entry")
        // full: the engine's message; then the entry is deleted
        menuCommand("Add entry")
        assertEquals("No more entries can be added to this chapter.", message())
        // The negative button closes the message. The entry is then removed by its own command.
        button(AlertDialog.BUTTON_NEGATIVE)
        tap("Person 1")
        menuCommand("Delete entry")
        // Removing the only entry leaves the chapter without choices, and adding is offered again.
        assertEquals(0, controller.currentElement!!.choices.size)
        assertEquals(setOf("Add entry"), menu().keys)
    }

    @Test
    fun questioningStartsInTheSavedQuestioningLanguage() {
        copy("basic.json")
        val dao = AbstractQuestioningBaseFactory.getInstance().propertiesDAO
        dao.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, "de", true)
        open("basic.json", null)
        text("Rauchen Sie?")
        // a language the questionnaire lacks: the app's
        dao.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, "fr", true)
        // The second start uses another task. The saved language is missing from the
        // questionnaire, so it falls back to the app's English.
        open("basic.json", "task 2")
        text("Do you smoke?")
    }

    /**
     * Wraps one record in the discovered-NDEF intent the activity receives.
     */
    private fun ndef(record: NdefRecord) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(record)))

    @Test
    fun nfcRules() {
        start("Tag")
        // This text scan sets the answer that the failing URI scan below must leave unchanged.
        survey.newIntent(ndef(NdefRecord.createTextRecord("en", "first")))
        // a record other than text keeps the answer
        survey.newIntent(ndef(NdefRecord.createUri("https://example.org")))
        assertEquals("The scan failed.", ShadowToast.getTextOfLatestToast())
        text("Last scan:\nfirst")
        // Deleting the scan clears the answer and brings the start button back.
        tap("Delete scan")
        text("Start scan")
        // without an NFC adapter a scan cannot start
        ShadowToast.reset()
        tap("Start scan")
        assertEquals("The scan failed.", ShadowToast.getTextOfLatestToast())
    }

    private fun png(file: File, size: Int) {
        file.parentFile!!.mkdirs()
        // A blank square whose width shows which file was chosen: 5 for the questionnaire's @2x
        // copy, 3 and 4 for the task's copies.
        file.outputStream().use { Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun taskAttachmentAtScreenScaleComesFirst() {
        // Attachments sit under the questionnaire's folder, with task copies in a subfolder. For
        // "task 1" that subfolder is task_1.
        val questionnaire = File(app.filesDir, "media/mqAttach/survey.json")
        png(File(questionnaire, "pic@2x.png"), 5)
        png(File(questionnaire, "task_1/pic.png"), 3)
        png(File(questionnaire, "task_1/pic@2x.png"), 4)
        start("House")
        val image = text("Own house?").compoundDrawables[3] as BitmapDrawable
        // Width 4: the task's @2x copy wins over both its plain copy and the questionnaire's @2x
        // copy.
        assertEquals(4, image.bitmap.width)
        // the questionnaire's copy of an attachment the task lacks; none without a name
        File(questionnaire, "doc.pdf").writeText("x")
        assertEquals(File(questionnaire, "doc.pdf"), AttachmentDao.instance.attachmentFile(app, "task 1", "survey.json", "doc.pdf"))
        assertNull(AttachmentDao.instance.attachmentFile(app, "task 1", "survey.json", null))
    }

    /**
     * The index counts EditTexts in tree order on the current screen.
     */
    private fun field(index: Int) = views().filterIsInstance<EditText>().toList()[index]

    /** Runs the test with the gateway stand-in on a free port as the app's server. */
    private fun gateway(test: () -> Unit) {
        val gateway = startGatewayAsServer()
        try {
            test()
        } finally {
            // Stopped in finally, so a failing test does not leave the port in use.
            gateway.stop(0)
        }
    }

    private fun requestSurveyData(until: () -> Boolean) {
        // The survey data command asks the server, and waitFor keeps checking until the condition
        // holds.
        shadowOf(survey.get()).clickMenuItem(SurveyActivity.MENU_SURVEY_DATA)
        waitFor(until)
    }

    @Test
    fun downloadedAttachmentsShowUnderTheirQuestions() = gateway {
        var loaded = false
        // Projects load first, so parking.json and visit.json arrive with their attachments.
        ManagementController.getInstance(app).loadProjects(Robolectric.buildActivity(Activity::class.java).setup().get()) { loaded = true }
        waitFor { loaded }
        open("parking.json", "P-1")
        assertNotNull(text("Cars parked?").compoundDrawables[3])
        open("visit.json", "T-1")
        forgetFileProviderFolders()
        tap("timetable.pdf")
        // The started intent carries the viewing intent in EXTRA_INTENT. Its URI path ends in
        // questionnaire, task and file name.
        val view = shadowOf(survey.get()).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.data.toString().endsWith("/visit.json/T-1/timetable.pdf"))
        // the other task has no copy of it
        open("visit.json", "T-2")
        assertTrue(views().filterIsInstance<TextView>().none { it.text == "timetable.pdf" })
    }

    @Test
    fun compositeAsksTheProxyWithItsSubAnswers() = gateway {
        start("Car")
        // The typed value is sent as the sub-answer, and the test waits until the reply fills the
        // second field.
        field(0).setText("B-AB123")
        requestSurveyData { field(1).text.toString() == "Ann Smith" }
    }

    @Test
    fun surveyDataRules() = gateway {
        // a list goes whole to the sub-question that takes it
        start("Stops")
        field(0).setText("5")
        // A list reply lands in the second field as its JSON text.
        requestSurveyData { field(1).text.toString() == """[{"stop":"Main St"},{"stop":"Park"}]""" }
        // the proxy has nothing for the context: 404
        field(0).setText("7")
        // For a value the server has no data for, the test waits until the error dialog shows.
        requestSurveyData { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("No data found.", ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message).text)
    }
}
