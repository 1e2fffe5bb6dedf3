/*
 * Shows the questioning's current element through a SurveyViewAdapter and sends the user's
 * commands to the QuestioningController. The activity registers as the controller's screen in
 * onCreate and clears that in onDestroy. show() builds a fresh adapter per element, and response()
 * first makes every provider write its data into its element. Lifecycle events and intents pass on
 * to the providers, and the survey-data callbacks take endpoint, path and parameters from the
 * element.
 */
package de.dalvorio.mQuestSurvey.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.SurveyModel
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataListResponse
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataObjectResponse
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataRequest
import de.dalvorio.mQuestSurvey._mq.custom.data_proxy.SurveyDataRequestControl
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey._mq.ui.survey.navigation.NavigationSelect
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController
import java.io.File

/**
 * The survey screen: the element the questioning is at, with previous, pause and exit below and
 * next as the floating button. Its menu opens the navigation screen, offers the chapter commands
 * the element allows and, for a composite whose sub-questions give a survey-data request context,
 * requests survey data.
 */
class SurveyActivity : AbstractAppCompatActivity(), SurveyDataRequest.SurveyDataRequestCallback {
    private val controller get() = QuestioningController.getInstance()
    private lateinit var element: ISurveyElement
    /**
     * Replaced on each show(); providers live only as long as their adapter.
     */
    private lateinit var adapter: SurveyViewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The survey layout is inflated into the root stub.
        findViewById<ViewStub>(R.id.mq_root_stub).apply { layoutResource = R.layout.mq_survey }.inflate()
        ViewTools.setupDefaultRecyclerView(findViewById(R.id.mq_survey_recycler_view), this)
        // Each button sends its command number to the controller: previous 2, pause 4, exit 14,
        // each labelled from its key.
        for ((id, command, key) in listOf(
            Triple(R.id.mq_survey_previous, 2, "QUESTIONING_PREVIOUS_COMMAND_LABEL"),
            Triple(R.id.mq_survey_pause, 4, "QUESTIONING_PAUSE_COMMAND_LABEL"),
            Triple(R.id.mq_survey_exit, 14, "QUESTIONING_EXIT_COMMAND_LABEL"),
        )) {
            findViewById<Button>(id).apply { text = i18n(key); setOnClickListener { controller.command(command) } }
        }
        findViewById<View>(R.id.mq_fab).contentDescription = i18n("QUESTIONING_NEXT_COMMAND_LABEL")
        title = controller.questionnaireName()
        // Registered before the first show(); onDestroy clears it only while it still points here.
        controller.screen = this
        show()
    }

    override fun getFabDrawableId() = R.drawable.ic_round_arrow_forward_24

    override fun onFabClicked() = controller.command(1)

    /** Shows the controller's current element; the questioning has ended when there is none. */
    fun show() {
        // return finish() ends the screen when the controller has no current element, skipping the
        // adapter setup.
        element = controller.currentElement ?: return finish()
        // The new providers take up the element's stored responses, so earlier answers show again.
        adapter = SurveyViewAdapter(this, element)
        findViewById<RecyclerView>(R.id.mq_survey_recycler_view).adapter = adapter
        // The menu depends on the element, so it is rebuilt for each one.
        invalidateOptionsMenu()
    }

    /** The response to the element shown, taken from its providers. */
    fun response(): ISurveyElementResponse? {
        // Providers write their data into their elements first, or the response read below would
        // miss edits still held in data.
        adapter.providers.forEach { it.prepareResponse() }
        if (element !is ICompositeQuestion) return element.response
        // A composite answers with an empty-text response whose sub-responses are keyed by
        // question id. Example: sub-questions 11 and 12 with texts a and 3 give subResponses 11 to
        // a and 12 to 3.
        return BResponse(element.surveyElementId, "").apply {
            for (question in adapter.providers.map { it.surveyElementModel as IBQuestion }) {
                subResponses[question.questionId] = BResponse(question.questionId, question.response.responseText)
            }
        }
    }

    fun onReaction(provider: AbstractSurveyElementContentProvider<*>) {
        // Only composites react, and the sub-question whose provider changed is the one passed on.
        if (element is ICompositeQuestion) controller.compositeActionEvent(provider.surveyElementModel as IBQuestion)
    }

    fun attachmentFile(name: String) = controller.attachmentFile(this, name)

    /** Offers the attachment to the viewers outside the app. */
    fun openAttachment(file: File) {
        // The authority must match a FileProvider declared in the manifest; the read grant lets
        // the chosen viewer open the content URI.
        val uri = FileProvider.getUriForFile(this, "de.dalvorio.mquest.traffic.fileprovider", file)
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, contentResolver.getType(uri)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(view, file.name))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Each provider gets the intents delivered to the running screen, whether it uses them or
        // not.
        adapter.providers.forEach { it.onNewIntent(intent) }
    }

    override fun onPause() {
        super.onPause()
        adapter.providers.forEach { it.onPause() }
    }

    override fun onDestroy() {
        // Only this activity's own registration is cleared, so a screen registered after it keeps
        // its place.
        if (controller.screen === this) controller.screen = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The navigation item shows only when the controller has a navigation model.
        if (controller.getNavigationModel() != null) {
            menu.add(0, MENU_NAVIGATION, 0, i18n("GENERIC_NAVIGATION")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // Every command the controller offers needs a label here, because getValue throws for one
        // missing from CHAPTER_COMMAND_LABELS.
        for (command in controller.chapterCommands()) menu.add(CHAPTER_COMMAND, command, 0, i18n(CHAPTER_COMMAND_LABELS.getValue(command)))
        val subQuestions = (element as? ICompositeQuestion)?.compositeQnList.orEmpty()
        // The survey-data item appears when at least one sub-question has a request context key; a
        // plain element has an empty list here and never shows it.
        if (subQuestions.any { SurveyModel.getStringProperty(it as ISurveyElement, "survey_data_request_context_key", null) != null }) {
            menu.add(0, MENU_SURVEY_DATA, 0, i18n("SURVEY_DATA_REQUEST_COMMAND_LABEL")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The group is tested first, so a chapter item whose id equals MENU_NAVIGATION or
            // MENU_SURVEY_DATA is not mistaken for those group 0 items.
            item.groupId == CHAPTER_COMMAND -> controller.chapterCommand(item.itemId)
            item.itemId == MENU_NAVIGATION -> startActivity(Intent(this, NavigationSelect::class.java))
            item.itemId == MENU_SURVEY_DATA -> requestSurveyData()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun requestSurveyData() {
        // Preparation with the adapter comes before every request, also the one repeated after
        // sign-in.
        SurveyDataRequestControl.it.prepareRequest(adapter)
        SurveyDataRequest.instance.performRequest(this, this)
    }

    /** The request goes on once the sign-in it started (224) holds a token (511). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must match: a sign-in this screen started that returns 511 repeats the
        // request.
        if (requestCode == 224 && resultCode == 511) requestSurveyData()
    }

    override fun onSurveyDataListResponse(response: SurveyDataListResponse) =
        SurveyDataRequestControl.it.applyListResponse(response, adapter)

    override fun onSurveyDataObjectResponse(response: SurveyDataObjectResponse) =
        SurveyDataRequestControl.it.applyObjectResponse(response, adapter)

    override fun onSurveyDataRequestFailed(details: String) {
        AlertDialog.Builder(this).setMessage(details).setPositiveButton(i18n(I18NTexts.OK_COMMAND_LABEL), null).show()
    }

    override fun surveyDataResponseType() = SurveyDataRequestControl.it.surveyDataResponseType(element)

    /**
     * Endpoint and path are null when the element lacks the property.
     */
    override fun surveyDataRequestEndpoint(): String? = SurveyModel.getStringProperty(element, "survey_data_request_endpoint", null)

    override fun surveyDataRequestPath(): String? = SurveyModel.getStringProperty(element, "survey_data_request_path", null)

    override fun surveyDataRequestParameters() = SurveyDataRequestControl.it.getRequestContext(element)

    companion object {
        const val MENU_NAVIGATION = 1
        const val MENU_SURVEY_DATA = 2
        /** The menu group of the chapter commands, each item's id its command. */
        const val CHAPTER_COMMAND = 1
        // Maps each chapter command id the menu can show to its label key.
        val CHAPTER_COMMAND_LABELS = mapOf(
            23 to "QUESTIONING_ADD_DYNAMIC_ITERATION_COMMAND_LABEL",
            QuestioningController.DELETE_ENTRY to "QUESTIONING_DELETE_DYNAMIC_ITERATION_COMMAND_LABEL",
            30 to "QUESTIONING_CANCEL_CHAPTER_COMMAND_LABEL",
            36 to "QUESTIONING_LEAVE_CHAPTER_COMMAND_LABEL",
            37 to "QUESTIONING_LEAVE_DYNAMIC_ITERATION_COMMAND_LABEL",
        )
    }
}
