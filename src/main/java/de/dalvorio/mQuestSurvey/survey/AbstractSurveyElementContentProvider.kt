package de.dalvorio.mQuestSurvey.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.SurveyModel
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder

/**
 * Shows one element in the survey list: its text, then its response section of
 * getResponseSectionViewCount() rows. The response is kept in data while it is shown and written
 * into the element by prepareResponse().
 */
abstract class AbstractSurveyElementContentProvider<T>(val surveyElementModel: ISurveyElement) {
    val data = SurveyElementContentData<T>(surveyElementModel)
    lateinit var adapter: SurveyViewAdapter

    val activity: Activity get() = adapter.activity
    val context: Context get() = adapter.activity

    abstract fun getResponseSectionViewCount(): Int

    abstract fun getResponseViewType(indexInResponseSection: Int): Int

    /** Takes the element's response into data. */
    abstract fun initResponseSectionModel()

    abstract fun bindViewInResponseSectionAt(indexInResponseSection: Int, viewHolder: AbstractViewHolder)

    abstract fun prepareSurveyElementResponse()

    open fun onResponseItemClicked(position: Int, view: View) {}

    open fun onPause() {}

    open fun onNewIntent(intent: Intent?) {}

    open fun canQuickClick() = false

    open fun resetChoiceForCoding(isCodedAnswerSelected: Boolean) {}

    fun prepareResponse() = prepareSurveyElementResponse()

    fun notifyUpdateContentExceptText() = adapter.notifyContentProviderResponseSectionChanged(adapter.providers.indexOf(this))

    /** Lets the screen react to a changed response (a composite re-evaluates its sub-questions). */
    fun triggerReaction() = adapter.activity.onReaction(this)

    fun toast(text: String) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()

    fun i18n(key: String): String = I18NTexts.getI18NText(key)

    fun getSurveyTextProperty(key: String, default: String): String = SurveyModel.getStringProperty(surveyElementModel, key, default)

    fun getElementProperty(key: String, default: Int) = surveyElementModel.elementProperties[key]?.toIntOrNull() ?: default
}
