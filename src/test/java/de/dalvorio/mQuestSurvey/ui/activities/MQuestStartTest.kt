/*
 * Drives the start screen under Robolectric against a local HTTP gateway that each test starts in
 * setUp and stops afterwards. Helpers read the task rows, the visible options menu and the latest
 * dialog. With them the tests load projects, run a task through the survey activity and back, and
 * check which menu commands the configuration shows and what each does. They also check how rows
 * and errors look when tasks cannot start or the gateway is down. The configuration is static, so
 * setUp resets it before every test.
 */
package de.dalvorio.mQuestSurvey.ui.activities

import android.app.AlertDialog
import android.net.Uri
import android.os.Looper
import android.view.Menu
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsActivity
import de.dalvorio.mQuestSurvey.startGatewayAsServer
import de.dalvorio.mQuestSurvey.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MQuestStartTest {
    /**
     * A getter, so each access asks the factory's current instance instead of keeping one.
     */
    private val dao get() = AbstractQuestioningBaseFactory.getInstance().propertiesDAO
    private lateinit var gateway: HttpServer
    private lateinit var startController: ActivityController<MQuestStart>
    /**
     * Also a getter, so after restart and resume it still returns the controller's activity.
     */
    private val start get() = startController.get()

    @Before
    fun setUp() {
        // Fixes English so the asserted texts match, and resets the static configuration that
        // menuCommands changes.
        I18NTexts.setSystemLanguage("en")
        MQuestConfiguration.regCmds = "download;deleteqning;about"
        MQuestConfiguration.hiddenCmds = ""
        MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice = false
        MQuestConfiguration.showHistoryOnStartScreen = true
        MQuestConfiguration.webLinkUrl = ""
        gateway = startGatewayAsServer()
        startController = Robolectric.buildActivity(MQuestStart::class.java).setup()
    }

    @After
    fun stopGateway() = gateway.stop(0)

    /** Each task row as name, short description and whether it can be started. */
    private fun rows(): List<String> {
        val list = start.findViewById<ListView>(R.id.start_screen_task_list)
        // Each row view is built fresh through the adapter, so no layout pass is needed. Each row
        // becomes "name | description | start enabled".
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.map {
            it.findViewById<TextView>(R.id.start_screen_task_item_taskName).text.toString() + " | " +
                it.findViewById<TextView>(R.id.start_screen_task_item_taskShortDescription).text + " | " +
                it.findViewById<ImageButton>(R.id.start_screen_task_item_startQuestioning).isEnabled
        }
    }

    /** The visible items of the start menu, built anew unless rebuild is false; a submenu's follow it. */
    private fun menu(rebuild: Boolean = true): List<String> {
        // invalidateOptionsMenu only schedules the rebuild, and idling the main looper runs it
        // before the menu is read. With rebuild false, the test reads the menu as the app itself
        // last built it.
        if (rebuild) start.invalidateOptionsMenu()
        shadowOf(Looper.getMainLooper()).idle()
        // Recursive and depth first: each visible item's title comes before the titles of its
        // visible submenu, so "Projects" is followed by "Load projects" and "Delete project".
        fun items(menu: Menu): List<String> = (0 until menu.size()).map(menu::getItem).filter { it.isVisible }
            .flatMap { listOf(it.title.toString()) + (it.subMenu?.let(::items) ?: emptyList()) }
        return items(shadowOf(start).optionsMenu)
    }

    /** Runs the menu command and gives the dialog it shows. */
    private fun dialog(id: Int): AlertDialog {
        shadowOf(start).clickMenuItem(id)
        // The cast throws if the command showed no AlertDialog, including when no dialog exists at
        // all.
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    private fun loadProjects() {
        // Resetting first makes the wait end on this load's toast rather than an older one.
        ShadowToast.reset()
        shadowOf(start).clickMenuItem(R.id.pm_loadproject)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun loadsTheProjectsFromTheGateway() {
        // The second row's description takes this value. Without it, as in runsATaskToItsEnd, that
        // spot is empty and leaves a double space.
        dao.setGlobalVarValue("region", "the north")
        loadProjects()
        assertEquals("The projects have been loaded.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Car park North | Occupancy at noon | true", "Main Street station | Morning count in the north | true",
            "Harbour station | Evening count | true"), rows())
    }

    /** Starts the task by its row's button, answers each element of the survey screen by next (null: no answer) and goes back to the start screen. */
    private fun runTask(position: Int, vararg answers: String?) {
        val list = start.findViewById<ListView>(R.id.start_screen_task_list)
        // The click starts the survey activity, and the next line reads it back as
        // nextStartedActivity.
        list.adapter.getView(position, null, list).findViewById<ImageButton>(R.id.start_screen_task_item_startQuestioning).performClick()
        // The start screen is paused and stopped as if covered, then restarted and resumed once
        // the survey has finished.
        startController.pause().stop()
        val survey = Robolectric.buildActivity(SurveyActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
        for (answer in answers) {
            // Idling first lets the survey screen lay out its current element before anything is
            // typed.
            shadowOf(Looper.getMainLooper()).idle()
            // Child 1 of the recycler view is taken as the answer field. A null answer only moves
            // on.
            if (answer != null) (survey.findViewById<RecyclerView>(R.id.mq_survey_recycler_view).getChildAt(1) as EditText).setText(answer)
            survey.onFabClicked()
        }
        // The answers must reach the end of the questionnaire, because the survey finishes only
        // after the last next.
        assertTrue(survey.isFinishing)
        startController.restart().resume()
    }

    @Test
    fun runsATaskToItsEnd() {
        loadProjects()
        // Task 0 gets one answer and then an empty step. Afterwards its row shows the finished
        // icon and its start button is disabled.
        runTask(0, "12", null)
        val list = start.findViewById<ListView>(R.id.start_screen_task_list)
        val status = list.adapter.getView(0, null, list).findViewById<ImageView>(R.id.start_screen_task_item_taskStatus)
        assertEquals(R.drawable.ic_task_finished, shadowOf(status.drawable).createdFromResId)
        assertEquals("Car park North | Finished, waiting for sync | false", rows()[0])

        // with auto sync the finished results go to the gateway and their tasks leave the device
        dao.setBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, true)
        runTask(2, null, null, null)
        // The upload runs on its own, so the test waits until both finished tasks have left the
        // list and only the unstarted one remains.
        waitFor { rows().size == 1 }
        assertEquals(listOf("Main Street station | Morning count in  | true"), rows())
        // With shouldQuestionnaireLoadedByTaskStayOnDevice false from setUp, only visit.json is
        // left, and the remaining task uses it.
        assertEquals(listOf("visit.json"), File(start.filesDir, "questionnaires").list()!!.toList())
        assertEquals(listOf(5, 5), AbstractQuestioningBaseFactory.getInstance().resultDAO.getResults(null, null).map { it.status })
    }

    @Test
    fun menuCommands() {
        val app = start.application
        assertEquals(listOf("Projects", "Load projects", "Delete project", "Data set history", "Settings", "About",
            "Switch connection profile", "Sign out"), menu())
        // Dropping about, keeping task questionnaires, hiding history and setting a link swaps two
        // items: history becomes the kept-task delete, and About becomes Website.
        MQuestConfiguration.regCmds = "download;deleteqning"
        MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice = true
        MQuestConfiguration.showHistoryOnStartScreen = false
        MQuestConfiguration.webLinkUrl = "https://example.org"
        assertEquals(listOf("Projects", "Load projects", "Delete project", "Delete kept task questionnaires", "Settings",
            "Website", "Switch connection profile", "Sign out"), menu())
        // A hidden command stays hidden even when registered. With download unregistered, the
        // whole Projects submenu is gone.
        MQuestConfiguration.hiddenCmds = "deleteqning"
        MQuestConfiguration.regCmds = "deleteqning;about"
        assertEquals(listOf("Settings", "Website", "About", "Switch connection profile", "Sign out"), menu())

        // clickMenuItem works by id, so later commands such as loading and deleting projects still
        // run although the menu no longer shows them.
        shadowOf(start).clickMenuItem(R.id.modern_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
        shadowOf(start).clickMenuItem(R.id.opt_url_link)
        assertEquals(Uri.parse("https://example.org"), shadowOf(start).nextStartedActivity.data)
        assertTrue(message(dialog(R.id.mm_appinfo)).contains("Server: 127.0.0.1, , demo"))

        loadProjects()
        // A result for task T-1 of visit.json is stored directly with status 4, and the history
        // lists it as finished.
        val result = BResult("visit.json", "T-1", null, "en", false).apply { status = 4 }
        AbstractQuestioningBaseFactory.getInstance().resultDAO.storeResult(result, "visit.json")
        assertTrue(message(dialog(R.id.opt_data_set_history)).matches(Regex("visit.json · Main Street station · .+ · finished")))

        // Deleting the project at item 1 leaves only the Car park North task.
        shadowOf(dialog(R.id.pm_deleteproject)).clickOnItem(1)
        assertEquals(listOf("Car park North | Occupancy at noon | true"), rows())
        val questionnaires = File(app.filesDir, "questionnaires")
        // This file belongs to no task. The kept-task delete removes it and keeps parking.json,
        // which the remaining task still uses.
        File(questionnaires, "old.json").writeText("{}")
        shadowOf(start).clickMenuItem(R.id.pm_deletekepttaskproject)
        assertEquals("Deleted: old.json", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("parking.json"), questionnaires.list()!!.toList())

        Authenticathor.storeToken(app, "{\"refresh_token\":\"r\",\"refresh_expires_in\":600}")
        shadowOf(dialog(R.id.opt_connection_profile_switch)).clickOnItem(2)
        assertEquals("oidc", dao.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false))
        // After the switch to oidc, the menu the app builds drops the profile switch. After
        // signing out it shows again.
        assertEquals(listOf("Settings", "Website", "About", "Sign out"), menu(rebuild = false))
        shadowOf(start).clickMenuItem(R.id.opt_logout_oidc)
        assertEquals("You have been signed out.", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Settings", "Website", "About", "Switch connection profile", "Sign out"), menu(rebuild = false))
    }

    @Test
    fun tasksThatCannotStartAndGatewayErrors() {
        loadProjects()
        // Deleting parking.json after the load leaves the first task without its questionnaire, so
        // its row says so and cannot start.
        File(start.filesDir, "questionnaires/parking.json").delete()
        val tasks = AbstractQuestioningBaseFactory.getInstance().taskDAO
        // Status 5 makes both rows read as finished and waiting for sync. The media mapping adds
        // "with media" to T-2's row.
        tasks.storeTask(tasks.getTask("T-1").apply { status = 5 })
        tasks.storeTask(tasks.getTask("T-2").apply { status = 5 })
        tasks.storeMediaTaskMapping("photo.jpg", "T-2")
        start.refresh()
        assertEquals(listOf("Car park North | The questionnaire of this task is not on the device | false",
            "Main Street station | Finished, waiting for sync | false", "Harbour station | Finished, waiting for sync with media | false"), rows())

        // With the gateway down, the load ends in an error dialog instead of a toast.
        gateway.stop(0)
        shadowOf(start).clickMenuItem(R.id.pm_loadproject)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).startsWith("The server cannot be reached."))
    }
}
