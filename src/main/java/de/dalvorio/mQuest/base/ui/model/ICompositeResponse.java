package de.dalvorio.mQuest.base.ui.model;

public interface ICompositeResponse extends ISurveyElementResponse {

	/**
	 * The response to the sub-question with this id, or null.
	 */
	IResponse getReponse(int questionId);
}
