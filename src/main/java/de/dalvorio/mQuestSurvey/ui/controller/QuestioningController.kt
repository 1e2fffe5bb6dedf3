package de.dalvorio.mQuestSurvey.ui.controller

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningBDImpl
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire
import de.dalvorio.mQuest.base.ui.model.IQuestion
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse
import de.dalvorio.mQuest.callback.SurveyControllerCallback
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentDao
import de.dalvorio.mQuestSurvey.ui.activities.SurveyActivity

/**
 * Runs the questioning of the survey screen in the engine: starts it, passes the screen's commands
 * and responses on and keeps the element the engine returned for the screen to show.
 */
class QuestioningController private constructor() : SurveyControllerCallback {
    private lateinit var bd: QuestioningBDImpl
    private var surveyId = 0L
    var currentElement: ISurveyElement? = null
        private set
    /** The survey screen while it exists. */
    var screen: SurveyActivity? = null

    override fun surveyId() = surveyId

    /** Uploads the finished results (the engine calls it when the settings ask for it). */
    override fun doActionBetweenContinuousSurveys() {
        screen?.let { ManagementController.getInstance(it).uploadResultsAfterQuestioning(it) {} }
    }

    /** Starts a new questioning of the questionnaire file for the task (or none) and opens the survey screen. */
    @Throws(MQuestBusinessException::class)
    fun startQuestioning(context: Context, questionnaire: String, taskId: String?) {
        bd = QuestioningBDImpl().also { it.setControllerCallback(this) }
        surveyId = bd.startQning(questionnaire, null, taskId)
        currentElement = bd.getNextSurveyElement(16, null, surveyId)
        context.startActivity(Intent(context, SurveyActivity::class.java))
    }

    fun questionnaireName(): String = (bd.getQuestionnaire(surveyId) as IBQuestionnaire).name

    /** The attachment of the questionnaire shown, the task's own copy first. */
    fun attachmentFile(context: Context, name: String) =
        AttachmentDao.instance.attachmentFile(context, bd.getTaskId(surveyId) ?: "", bd.getQuestionnaire(surveyId).questionnaireId, name)

    /** Runs the command with the screen's response, after the user confirmed the engine's message if it has one. */
    fun command(command: Int) = engine {
        val response = screen?.response()
        val message = bd.confirmCommand(surveyId, command, response)
        if (message == null) step(command, response)
        else AlertDialog.Builder(screen).setTitle(message.title).setMessage(message.message)
            .setPositiveButton(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL)) { _, _ -> step(command, response) }
            .setNegativeButton(I18NTexts.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL), null).show()
    }

    private fun step(command: Int, response: ISurveyElementResponse?) = engine {
        currentElement = bd.getNextSurveyElement(command, response, surveyId)
        if (currentElement == null) bd.finishSurvey(surveyId)
        screen?.show()
    }

    /** The composite again after the response to its sub-question changed, with the sub-questions that response shows. */
    fun compositeActionEvent(question: IQuestion) = engine {
        screen?.response()
        currentElement = bd.getCompositeActionEventResult(currentElement, question, surveyId) ?: return@engine
        screen?.show()
    }

    fun getNavigationModel(): NavigationModel? = bd.getNavigationModel()

    fun navigateTo(item: NavigationItem) {
        currentElement = bd.navigationTo(item, screen?.response()) ?: return
        screen?.show()
    }

    private fun engine(block: () -> Unit) {
        try {
            block()
        } catch (e: MQuestBusinessException) {
            AlertDialog.Builder(screen).setTitle(e.title).setMessage(e.message)
                .setPositiveButton(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL), null).show()
        }
    }

    companion object {
        private val instance = QuestioningController()

        @JvmStatic
        fun getInstance() = instance
    }
}
