package de.dalvorio.mQuestSurvey.survey.content

import android.text.InputType
import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder
import de.dalvorio.mQuestSurvey.survey.viewholder.TextViewHolder

/** A text field; type 4 takes a number. */
class TextInputContentProvider(surveyElement: ISurveyElement) : AbstractUserInputContentProvider(surveyElement) {

    override fun getResponseViewType(indexInResponseSection: Int) = SurveyViewAdapter.INPUT

    override fun bindViewInResponseSectionAt(indexInResponseSection: Int, viewHolder: AbstractViewHolder) {
        (viewHolder as TextViewHolder).textView.apply {
            // the text first: setting the input type reports the text the field holds as typed
            text = data.response
            inputType = if (surveyElementModel.type == 4) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT
            hint = surveyElementModel.text
        }
    }
}
