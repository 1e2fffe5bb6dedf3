/*
 * Keeps a text response for one row: init copies the element's stored text into data, with an
 * empty string when there is none. The adapter's input listener updates data on edits, and prepare
 * writes data back into the element's response.
 */
package de.dalvorio.mQuestSurvey.survey.content

import de.dalvorio.mQuest.base.ui.model.ISurveyElement
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider

/** A response typed or read in as text (element types 3 and 4). */
abstract class AbstractUserInputContentProvider(surveyElement: ISurveyElement) :
    AbstractSurveyElementContentProvider<String>(surveyElement) {

    override fun getResponseSectionViewCount() = 1

    override fun initResponseSectionModel() {
        data.response = data.surveyElementResponseText
    }

    override fun prepareSurveyElementResponse() {
        surveyElementModel.response.responseText = data.response
    }
}
