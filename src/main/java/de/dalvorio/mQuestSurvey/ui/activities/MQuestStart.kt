/*
 * The start screen lists the device's tasks through a TaskListAdapter fed by MQuestTaskBL and runs
 * the start menu's commands through the ManagementController. Starting a task hands it to the
 * QuestioningController and sets a flag. The next onResume reloads the list, asks the controller
 * to upload results when the flag is set, then clears it. Commands that change projects, profile
 * or sign-in afterwards refresh the list or rebuild the options menu.
 */
package de.dalvorio.mQuestSurvey.ui.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import de.dalvorio.core.mese.security.CxStringEncoder
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL
import de.dalvorio.mQuest.base.businesslogic.model.IBTask
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.di.AuthHelper
import de.dalvorio.mQuestSurvey._mq.ui.management.MenuItemLink
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsActivity
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.Profile
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsViewModel
import de.dalvorio.mQuestSurvey._mq.ui.management.start.StartMenu
import de.dalvorio.mQuestSurvey.adaptor.TaskListAdapter
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController

/**
 * The start screen: the tasks on the device, each started on its questionnaire, and the start
 * menu's commands. Back from a questioning it started, the finished results are uploaded as the
 * settings say.
 */
class MQuestStart : Activity() {
    private val taskBL = MQuestTaskBL()
    private val management get() = ManagementController.getInstance(this)
    /**
     * Set in onCreate; refresh must not run before it.
     */
    private lateinit var adapter: TaskListAdapter
    /**
     * True from a successful start until the next onResume, which uses it to upload once.
     */
    private var questioningStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_screen)
        adapter = TaskListAdapter(this, taskBL)
        findViewById<ListView>(R.id.start_screen_task_list).also {
            it.adapter = adapter
            it.emptyView = findViewById(R.id.start_screen_no_tasks)
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.start_screen_no_tasks).text = i18n("START_SCREEN_NO_TASKS")
        refresh()
        invalidateOptionsMenu()
        // Upload runs only after a questioning started from here, and refresh is passed so the
        // list updates when it ends; the flag is cleared either way.
        if (questioningStarted) management.uploadResultsAfterQuestioning(this, ::refresh)
        questioningStarted = false
    }

    fun refresh() {
        // Questionnaire infos are looked up for the same task list that is shown.
        val tasks = taskBL.tasks
        adapter.setTasks(tasks, taskBL.getQuestionnaireInfos(tasks))
    }

    fun startQuestioning(task: IBTask, taskBL: IMQuestTaskBL) {
        try {
            QuestioningController.getInstance().startQuestioning(this, task.questionnaireId, task.id)
            // Set only when starting did not throw; a business error appears instead as a dialog
            // with its title and message.
            questioningStarted = true
        } catch (e: MQuestBusinessException) {
            show(e.title, e.message.orEmpty())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        StartMenu.build(menu, this)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.pm_loadproject -> loadProjects()
            // The chosen project name is deleted, then the list is refreshed and the name shown in
            // a toast.
            R.id.pm_deleteproject -> choose("START_SCREEN_DELETE_PROJECTS_COMMAND_LABEL", management.projects()) { management.deleteProject(it); deleted(it) }
            // Deletes the unused questionnaires and shows their names, comma separated, in the
            // toast.
            R.id.pm_deletekepttaskproject -> deleted(management.deleteUnusedQuestionnaires().joinToString())
            // Shows the history entries one per line, or a placeholder text when there are none.
            R.id.opt_data_set_history ->
                show(i18n("DATA_SET_HISTORY"), management.history().joinToString("\n").ifEmpty { i18n("DATA_SET_HISTORY_EMPTY") })
            R.id.modern_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.opt_url_link -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(MenuItemLink.getInstance().url)))
            R.id.mm_appinfo -> show(i18n("START_SCREEN_ABOUT_COMMAND_LABEL"), management.about())
            R.id.opt_connection_profile_switch -> choose("CONFIG_SETTINGS_PROFILE_TITLE", Profile.allAvailable.map { it.displayValue }) { name ->
                val dao = AbstractQuestioningBaseFactory.getInstance().propertiesDAO
                // The profile is matched by its display name, so with duplicate names the first
                // match is saved; the settings view model is built here only to save it.
                ServerSettingsViewModel(dao, CxStringEncoder(dao), AuthHelper(this)).saveProfile(Profile.allAvailable.first { it.displayValue == name })
                toast(i18n("CONFIG_SETTINGS_PROFILE_TITLE") + ": " + name)
                // Rebuilding the options menu runs StartMenu.build again after the new profile is
                // saved.
                invalidateOptionsMenu()
            }
            R.id.opt_logout_oidc -> {
                // Storing a null token is what this screen treats as logging out.
                Authenticathor.storeToken(this, null)
                toast(i18n("SYNC_AUTHENTICATION_LOGGED_OUT"))
                invalidateOptionsMenu()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Every item handled above consumes the event.
        return true
    }

    /** 511: signed in for the download. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is tested, whatever the request code.
        if (resultCode == 511) loadProjects()
    }

    /**
     * After the download the list is refreshed before the toast appears.
     */
    private fun loadProjects() = management.loadProjects(this) {
        refresh()
        toast(i18n("START_SCREEN_PROJECTS_LOADED"))
    }

    private fun deleted(names: String) {
        refresh()
        toast(i18n("START_SCREEN_DELETED") + ": " + names)
    }

    private fun choose(title: String, items: List<String>, action: (String) -> Unit) {
        // The action receives the item's text, not its index; cancel closes the dialog without
        // calling it.
        AlertDialog.Builder(this).setTitle(i18n(title)).setItems(items.toTypedArray()) { _, i -> action(items[i]) }
            .setNegativeButton(i18n(I18NTexts.CANCEL_COMMAND_LABEL), null).show()
    }

    private fun show(title: String, message: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(i18n(I18NTexts.OK_COMMAND_LABEL), null).show()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

    private fun i18n(key: String) = I18NTexts.getI18NText(key)
}
