package de.dalvorio.mQuestSurvey.survey;

import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * A content provider's response while it is shown, beside the element it belongs to.
 */
public class SurveyElementContentData<T> {

	private final ISurveyElement surveyElement;
	private T response;

	public SurveyElementContentData(ISurveyElement surveyElement) {
		this.surveyElement = surveyElement;
	}

	public ISurveyElement getSurveyElement() {
		return surveyElement;
	}

	public T getResponse() {
		return response;
	}

	public void setResponse(T response) {
		this.response = response;
	}

	/**
	 * The element's stored response text, "" when there is none.
	 */
	public String getSurveyElementResponseText() {
		IResponse stored = surveyElement.getResponse();
		return stored == null || stored.getResponseText() == null ? "" : stored.getResponseText();
	}
}
