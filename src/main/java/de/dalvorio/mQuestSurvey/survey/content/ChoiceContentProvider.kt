/*
 * Turns an element's choices into one radio row each and keeps the chosen id, as a string, in
 * data. A tap replaces it, redraws the rows and lets the screen react.
 */
package de.dalvorio.mQuestSurvey.survey.content

import android.view.View
import android.widget.RadioButton
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder
import de.dalvorio.mQuestSurvey.survey.viewholder.TextViewHolder

/**
 * One row per choice, the response is the id of the choice tapped. An element without choices (an
 * info text) shows only its text.
 */
class ChoiceContentProvider(surveyElement: ISurveyElement) : AbstractSurveyElementContentProvider<String>(surveyElement) {

    override fun getResponseSectionViewCount() = surveyElementModel.choices.size

    override fun getResponseViewType(indexInResponseSection: Int) = SurveyViewAdapter.CHOICE

    override fun initResponseSectionModel() {
        data.response = data.surveyElementResponseText
    }

    /**
     * A row is checked when the kept response equals its choice id as text; tapping the choice
     * with id 7 stores "7".
     */
    override fun bindViewInResponseSectionAt(indexInResponseSection: Int, viewHolder: AbstractViewHolder) {
        val choice = surveyElementModel.choices[indexInResponseSection]
        (viewHolder as TextViewHolder).textView.text = choice.text
        (viewHolder.textView as RadioButton).isChecked = data.response == choice.choiceId.toString()
    }

    override fun onResponseItemClicked(position: Int, view: View) {
        data.response = surveyElementModel.choices[position].choiceId.toString()
        // All choice rows are redrawn so the one checked before clears, then the screen reacts to
        // the new answer.
        notifyUpdateContentExceptText()
        triggerReaction()
    }

    override fun prepareSurveyElementResponse() {
        // When the element has no response object, nothing is written.
        surveyElementModel.response?.responseText = data.response
    }
}
