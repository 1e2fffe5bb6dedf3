package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

/**
 * The state of one running questioning. Status: 0 running, 1 validation overview shown, 2 exited,
 * 3 paused, 4 end reached, 5 continue with the next continuous survey, 7 master running, 8
 * companion pending.
 */
public interface IQuestioningState {

	long getId();

	Survey getSurvey();

	int getStatus();

	void setStatus(int status);

	IBQuestionnaire getBQuestionnaire();

	void setBQuestionnaire(IBQuestionnaire questionnaire);

	IBResult getBResult();

	void setBResult(IBResult result);

	Hashtable getPathCache();

	ISurveyElement getCurrentSurveyElement();

	void setCurrentSurveyElement(ISurveyElement element);

	int getCurrentSurveyElementId();

	void setCurrentSurveyElementId(int id);

	int getNextSurveyElementId();

	void setNextSurveyElementId(int id);

	boolean isFirstQuestionAlreadyAsked();

	void setFirstQuestionAlreadyAsked(boolean asked);

	boolean isValidateOverviewChapterLeft();

	void setValidateOverviewChapterLeft(boolean left);

	int getResultPersistId();

	String getQuestionnaireId();

	String getLanguage();

	void setLanguage(String language);

	boolean isTrainingMode();

	String getTaskId();
}
