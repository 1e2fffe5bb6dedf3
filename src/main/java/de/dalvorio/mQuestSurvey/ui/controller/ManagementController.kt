package de.dalvorio.mQuestSurvey.ui.controller

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.Base64
import com.fasterxml.jackson.databind.JsonNode
import com.google.gson.Gson
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.businesslogic.model.IBTask
import de.dalvorio.mQuest.base.businesslogic.model.impl.BTask
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.sync.Sync
import de.dalvorio.mQuestSurvey._mq.sync.SyncTask
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.getSyncAutomatically
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentDao
import de.dalvorio.mQuestSurvey.utils.MQuestAppSummary
import java.io.File
import java.text.DateFormat
import java.util.Date
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The gateway's answer to the project download: each project's name, tasks, questionnaires (file
 * name to content) and attachments (questionnaire, task if it is a task's, name and Base64 data).
 */
class ProjectsResponse : SyncResponse() {
    var projects: List<JsonNode> = emptyList()
}

/**
 * The start screen's management of projects, tasks and results: the download of the projects from
 * the gateway, the upload of finished results and what is deleted on the device.
 */
class ManagementController private constructor(private val context: Context) {
    private val factory get() = AbstractQuestioningBaseFactory.getInstance()
    private val taskDao get() = factory.taskDAO
    private val folder get() = File(context.filesDir, "questionnaires")

    /** The task's description with each {{name}} replaced by the value of that global variable. */
    fun getParsedShortDescription(task: IBTask, info: QuestionnaireInfosTO): String =
        Regex("\\{\\{(\\w+)}}").replace(task.description.orEmpty()) { factory.propertiesDAO.getGlobalVarValue(it.groupValues[1]).orEmpty() }

    /**
     * Stores the projects' questionnaires, their attachment files (of a questionnaire, or of a task)
     * where the survey screen looks for them, and the tasks that are not on the device yet.
     */
    fun loadProjects(activity: Activity, done: () -> Unit) = request(activity, "projects", ProjectsResponse::class.java, null) {
        folder.mkdirs()
        for (project in it.projects) {
            project["questionnaires"].fields().forEach { (name, json) -> File(folder, name).writeText(json.toString()) }
            for (a in project.path("attachments")) {
                val (questionnaire, name) = a["questionnaire"].asText() to a["name"].asText()
                val file = if (a.has("task")) AttachmentDao.instance.taskAttachment(context, a["task"].asText(), questionnaire, name)
                    else AttachmentDao.instance.questionnaireAttachment(context, questionnaire, name)
                file.parentFile!!.mkdirs()
                file.writeBytes(Base64.decode(a["data"].asText(), Base64.DEFAULT))
            }
            for (t in project["tasks"]) {
                val id = t["id"].asText()
                if (taskDao.getTask(id) == null) {
                    taskDao.storeTask(BTask(id, t["name"].asText(), 0, t["questionnaire"].asText(), t.path("description").asText(), project["name"].asText()))
                }
            }
        }
        done()
    }

    /**
     * Sends the finished results when the settings say so after each questioning. Once the gateway
     * has them they count as sent (status 5), and the finished tasks leave the device.
     */
    fun uploadResultsAfterQuestioning(activity: Activity, done: () -> Unit) {
        if (!getSyncAutomatically(factory.propertiesDAO)) return
        val results = factory.resultDAO.getResults(null, null).filter { it.status == 4 }
        if (results.isEmpty()) return
        request(activity, "results", SyncResponse::class.java, Gson().toJson(results)) {
            results.forEach { it.status = 5; factory.resultDAO.storeResult(it, it.questionnaireId) }
            val finished = taskDao.tasks.filter { it.status == 5 }
            finished.forEach { taskDao.deleteTask(it.id) }
            if (!MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice) deleteUnusedQuestionnaires(finished.map { it.questionnaireId })
            done()
        }
    }

    fun projects() = taskDao.tasks.mapNotNull { it.project }.distinct()

    fun deleteProject(project: String) {
        val deleted = taskDao.tasks.filter { it.project == project }
        deleted.forEach { taskDao.deleteTask(it.id) }
        deleteUnusedQuestionnaires(deleted.map { it.questionnaireId })
    }

    /** Deletes the questionnaire files no task on the device uses; gives their names. */
    fun deleteUnusedQuestionnaires(questionnaires: List<String> = folder.list().orEmpty().sorted()) =
        (questionnaires - taskDao.tasks.map { it.questionnaireId }.toSet()).filter { File(folder, it).delete() }

    /** The stored results, newest first: questionnaire, task, start and status. */
    fun history() = factory.resultDAO.getResults(null, null).reversed().map {
        listOfNotNull(it.questionnaireId, taskDao.getTask(it.correspondingTaskId)?.name,
            DateFormat.getDateTimeInstance().format(Date(it.starttime)), i18n("RESULT_STATUS_" + it.status)).joinToString(" · ")
    }

    fun about() = with(MQuestAppSummary(context)) {
        listOf(MQuestBrandingConfiguration.mQuestClientAboutDescription + " " + mquestVersion,
            i18n("SUMMARY_MSG_DEVICE_TITLE") + ": $manufacturer $deviceModel, Android $androidVersion",
            i18n("SUMMARY_MSG_QUESTSERVER_TITLE") + ": " + host.orEmpty() + ", " + mandator.orEmpty() + ", " + user.orEmpty(),
            i18n("SUMMARY_MSG_CONNECTION_VIA_CURRENT") + ": " + currentConnectionTypeAsString).joinToString("\n")
    }

    /** Sends the request to the gateway, its failures shown in a dialog. */
    private fun <T : SyncResponse> request(activity: Activity, path: String, type: Class<T>, body: String?, onSuccess: (T) -> Unit) =
        send(activity, path, type, body, object : Sync.Callback.Get {
            override fun didGet(context: Context?, response: SyncResponse?, syncType: Int, syncContext: Int) = onSuccess(type.cast(response))

            override fun didGetFailed(context: Context?, response: SyncResponse, syncType: Int, syncContext: Int) {
                AlertDialog.Builder(activity).setTitle(i18n("ALERT_ERROR_DIALOG_TITLE"))
                    .setMessage(SyncResponse.Error.messageForCode(response.code) + "\n" + response.details.orEmpty())
                    .setPositiveButton(i18n(I18NTexts.OK_COMMAND_LABEL), null).show()
            }
        })

    /** Sends the request to the gateway as the connection settings say; under OpenID Connect without a valid token it starts the sign-in. */
    fun send(activity: Activity, path: String, type: Class<out SyncResponse>, body: String?, callback: Sync.Callback.Get) {
        val control = ManagementControl.instance()
        val oidc = control.authViaOidc(activity)
        if (oidc && Authenticathor.displayUserAuth(activity)) return Authenticathor.instance().login(activity, 224, null)
        val url = (control.gatewayUrl(activity) + "/ServiceGateway/SyncService/v1/" + path).toHttpUrlOrNull()
            ?.newBuilder()?.addQueryParameter("mandator", factory.propertiesDAO.mandator)?.build()
            ?: return callback.didGetFailed(activity, SyncResponse(), 0, 0)
        val auth = if (oidc) "Bearer " + Authenticathor.getToken(activity).accessToken else Authenticathor.basicAuthHeader(activity)
        SyncTask.Get(activity, callback).execute(SyncTask.Input.build(url, mapOf("Authorization" to auth), type, body))
    }

    private fun i18n(key: String) = I18NTexts.getI18NText(key)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ManagementController(context.applicationContext)
    }
}
