package de.dalvorio.mQuest.callback;

/**
 * Implemented by the survey screen's controller.
 */
public interface SurveyControllerCallback {

	/**
	 * The id of the questioning state the screen shows.
	 */
	long surveyId();

	/**
	 * Runs between two continuous surveys when results are uploaded after each questioning.
	 */
	void doActionBetweenContinuousSurveys();
}
