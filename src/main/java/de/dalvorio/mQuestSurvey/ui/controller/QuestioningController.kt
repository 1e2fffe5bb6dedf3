package de.dalvorio.mQuestSurvey.ui.controller

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.widget.EditText
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningBDImpl
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.ui.model.IQuestion
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuest.base.ui.model.IResponse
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

    /**
     * Opens the survey screen on the questionnaire file for the task (or none): its paused result
     * where it was paused, else a new questioning, for which a questionnaire with a password asks
     * for it first.
     */
    @Throws(MQuestBusinessException::class)
    fun startQuestioning(context: Context, questionnaire: String, taskId: String?) {
        bd = QuestioningBDImpl().also { it.setControllerCallback(this) }
        val factory = AbstractQuestioningBaseFactory.getInstance()
        val paused = factory.resultDAO.getResults(taskId, questionnaire).lastOrNull { it.status == 3 && it.correspondingTaskId == taskId }
        if (paused != null) return open(context, bd.startPausedQning(null, questionnaire, paused.persistId))
        if (factory.questionnaireDAO.getQuestionnaire(questionnaire, I18NTexts.getSystemLanguage()).password.isNullOrEmpty()) {
            return open(context, bd.startQning(questionnaire, null, taskId))
        }
        val password = passwordField(context)
        AlertDialog.Builder(context).setTitle(I18NTexts.getI18NText("QUESTIONNAIRE_PASSWORD_TITLE")).setView(password)
            .okCancel { engine(context) { open(context, bd.startQning(questionnaire, password.text.toString(), taskId)) } }.show()
    }

    private fun open(context: Context, id: Long) {
        surveyId = id
        currentElement = bd.getNextSurveyElement(16, null, surveyId)
        context.startActivity(Intent(context, SurveyActivity::class.java))
    }

    private fun passwordField(context: Context) =
        EditText(context).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }

    /** OK runs the action, Cancel only closes the dialog. */
    private fun AlertDialog.Builder.okCancel(action: () -> Unit) =
        setPositiveButton(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL)) { _, _ -> action() }
            .setNegativeButton(I18NTexts.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL), null)

    fun questionnaireName(): String = (bd.getQuestionnaire(surveyId) as IBQuestionnaire).name

    /** The attachment of the questionnaire shown, the task's own copy first. */
    fun attachmentFile(context: Context, name: String) =
        AttachmentDao.instance.attachmentFile(context, bd.getTaskId(surveyId) ?: "", bd.getQuestionnaire(surveyId).questionnaireId, name)

    /**
     * Runs the command with the screen's response, after the engine's message if it has one: an
     * error (2) only shows, a password (5) asks for it and is checked again with it, a warning
     * asks to go on. A chapter chosen on an overview goes as 19, as the engine checks that choice.
     */
    fun command(command: Int) = engine {
        val response = screen?.response()
        val chosen = currentElement is IBChapter && !(response as? IResponse)?.responseText.isNullOrEmpty()
        confirm(if (command == 1 && chosen) 19 else command, response)
    }

    private fun confirm(command: Int, response: ISurveyElementResponse?): Unit = engine {
        val message = bd.confirmCommand(surveyId, command, response) ?: return@engine step(command, response)
        val dialog = AlertDialog.Builder(screen).setTitle(message.title).setMessage(message.message)
        when (message.messageType) {
            2 -> dialog.setPositiveButton(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL), null)
            5 -> {
                val password = passwordField(screen!!)
                dialog.setView(password).okCancel {
                    (response as IResponse).responseText = response.responseText.substringBefore(';') + ";" + password.text
                    confirm(command, response)
                }
            }
            else -> dialog.okCancel { step(command, response) }
        }
        dialog.show()
    }

    private fun step(command: Int, response: ISurveyElementResponse?) = engine {
        currentElement = bd.getNextSurveyElement(command, response, surveyId)
        if (currentElement == null) bd.finishSurvey(surveyId)
        screen?.show()
    }

    /**
     * The chapter commands the current element allows: on a dynamic chapter's overview adding an
     * entry (23) and deleting one ([DELETE_ENTRY]); inside a chapter leaving it (36), in a
     * sub-chapter of an overview cancelling it (30), in an entry of a dynamic chapter leaving the
     * entry (37).
     */
    fun chapterCommands(): List<Int> {
        val element = currentElement ?: return emptyList()
        if (element.type == 102) return listOfNotNull(23, DELETE_ENTRY.takeIf { element.choices.isNotEmpty() })
        val survey = bd.survey()
        val tree = survey.result.questioningTree
        val chapters = generateSequence(tree[element.surveyElementId]) { tree[it] }.takeWhile { it > 0 }
            .map(survey.questionnaire::getChapter).toList()
        return listOfNotNull(
            30.takeIf { chapters.any { survey.questionnaire.getChapter(it.parentId)?.isChapteroverview == true } },
            36.takeIf { chapters.isNotEmpty() },
            37.takeIf { survey.result.dynamicChapterId != -1 },
        )
    }

    /** Runs the chapter command; [DELETE_ENTRY] deletes the entry chosen on the dynamic chapter's overview. */
    fun chapterCommand(command: Int) = if (command != DELETE_ENTRY) command(command) else engine {
        val chosen = (screen?.response() as IResponse).responseText
        val element = currentElement!!
        currentElement = bd.deleteDynamicIteration(element, element.choices.indexOfFirst { it.choiceId.toString() == chosen }, surveyId)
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

    private fun engine(context: Context? = screen, block: () -> Unit) {
        try {
            block()
        } catch (e: MQuestBusinessException) {
            AlertDialog.Builder(context).setTitle(e.title).setMessage(e.message)
                .setPositiveButton(I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL), null).show()
        }
    }

    companion object {
        /** Not an engine command: deleting an entry of a dynamic chapter. */
        const val DELETE_ENTRY = 0
        private val instance = QuestioningController()

        @JvmStatic
        fun getInstance() = instance
    }
}
