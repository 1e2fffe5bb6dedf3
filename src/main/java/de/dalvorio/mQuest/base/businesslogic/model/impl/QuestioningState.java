/*
 * Tracks where a questioning run stands: current and next element ids, status, language and flags,
 * tied to its questionnaire and result. Transient fields are not kept by Java serialization, so
 * after a stored state is loaded, restore must be called. restore supplies the questionnaire and
 * result and recreates the Survey and the path cache. The result's persist id is copied into a
 * plain field so that it is still available while no result is attached. The Survey receives this
 * state when it is created, so the two reference each other.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

/**
 * The transient fields are rebuilt when a stored state is loaded.
 */
public class QuestioningState implements IQuestioningState {

	private final long id;
	private final String questionnaireId;
	private final String taskId;
	private final boolean trainingMode;
	private String language;
	private int status;
	/**
	 * -1 means no element is known yet. setCurrentSurveyElement(null) leaves this id unchanged.
	 */
	private int currentSurveyElementId = -1;
	private int nextSurveyElementId = -1;
	private boolean firstQuestionAlreadyAsked;
	private boolean validateOverviewChapterLeft;
	private int resultPersistId;
	/**
	 * Created with this state as its argument, so each new Survey is bound to this instance.
	 */
	private transient Survey survey = new Survey(this);
	private transient IBQuestionnaire questionnaire;
	private transient IBResult result;
	private transient Hashtable pathCache = new Hashtable();
	private transient ISurveyElement currentSurveyElement;

	public QuestioningState(long id, IBQuestionnaire questionnaire, IBResult result, boolean trainingMode) {
		this.id = id;
		this.questionnaireId = questionnaire.getQuestionnaireId();
		this.taskId = result.getCorrespondingTaskId();
		this.language = questionnaire.getCurrentLanguage();
		this.trainingMode = trainingMode;
		this.questionnaire = questionnaire;
		// Goes through setBResult so the persist id is copied too. The result must not be null
		// here, since it is also dereferenced above for the task id.
		setBResult(result);
	}

	/**
	 * Sets the transient fields of a state read from storage.
	 */
	public void restore(IBQuestionnaire questionnaire, IBResult result) {
		// Recreates the Survey and an empty path cache instead of reusing any earlier ones. The
		// result is assigned directly, so the stored persist id copy is not refreshed here.
		this.survey = new Survey(this);
		this.pathCache = new Hashtable();
		this.questionnaire = questionnaire;
		this.result = result;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public Survey getSurvey() {
		return survey;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public IBQuestionnaire getBQuestionnaire() {
		return questionnaire;
	}

	@Override
	public void setBQuestionnaire(IBQuestionnaire questionnaire) {
		this.questionnaire = questionnaire;
	}

	@Override
	public IBResult getBResult() {
		return result;
	}

	@Override
	public void setBResult(IBResult result) {
		this.result = result;
		// Snapshot taken at this moment. While the result stays attached, getResultPersistId reads
		// the live id instead of this copy.
		this.resultPersistId = result.getPersistId();
	}

	@Override
	public Hashtable getPathCache() {
		return pathCache;
	}

	@Override
	public ISurveyElement getCurrentSurveyElement() {
		return currentSurveyElement;
	}

	@Override
	public void setCurrentSurveyElement(ISurveyElement element) {
		this.currentSurveyElement = element;
		// A null element clears the reference but keeps the last known id.
		if (element != null) {
			currentSurveyElementId = element.getSurveyElementId();
		}
	}

	@Override
	public int getCurrentSurveyElementId() {
		return currentSurveyElementId;
	}

	@Override
	public void setCurrentSurveyElementId(int id) {
		this.currentSurveyElementId = id;
	}

	@Override
	public int getNextSurveyElementId() {
		return nextSurveyElementId;
	}

	@Override
	public void setNextSurveyElementId(int id) {
		this.nextSurveyElementId = id;
	}

	@Override
	public boolean isFirstQuestionAlreadyAsked() {
		return firstQuestionAlreadyAsked;
	}

	@Override
	public void setFirstQuestionAlreadyAsked(boolean asked) {
		this.firstQuestionAlreadyAsked = asked;
	}

	@Override
	public boolean isValidateOverviewChapterLeft() {
		return validateOverviewChapterLeft;
	}

	@Override
	public void setValidateOverviewChapterLeft(boolean left) {
		this.validateOverviewChapterLeft = left;
	}

	@Override
	public int getResultPersistId() {
		// Prefers the attached result's current id and falls back to the stored copy when no
		// result is attached.
		return result != null ? result.getPersistId() : resultPersistId;
	}

	@Override
	public String getQuestionnaireId() {
		return questionnaireId;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public boolean isTrainingMode() {
		return trainingMode;
	}

	@Override
	public String getTaskId() {
		return taskId;
	}
}
