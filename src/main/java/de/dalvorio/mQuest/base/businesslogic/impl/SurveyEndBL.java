package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class SurveyEndBL {

	private final DependencyInjection di;

	public SurveyEndBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Ends the result by the state's status: 4 finished, 3 paused, else canceled; a result a
	 * composite's end command finished stays finished. Training results, and canceled ones the
	 * questionnaire does not keep, are deleted.
	 */
	public void finishQningResult(IQuestioningState state) throws MQuestBusinessException {
		IBResult result = state.getBResult();
		IBQuestionnaire questionnaire = state.getBQuestionnaire();
		result.setEndtime(System.currentTimeMillis());
		if (state.getStatus() == 4 || result.getStatus() == 4) {
			result.setStatus(4);
			new LocalCounter(di).incLocalCount(result.getCorrespondingTaskId(), result.getSurveyContext().getContext());
		} else {
			result.setStatus(state.getStatus() == 3 ? 3 : 2);
		}
		if (result.isTraining() || result.getStatus() == 2 && !questionnaire.isKeepCanceledResult()) {
			di.dao().resultDao().deleteResult(result.getPersistId());
		} else {
			di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());
		}
	}

	/**
	 * Closes the questioning: its task is finished with a finished result, its state is dropped.
	 */
	public void finishQuestioningRelatedPropertiesAndTasks(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = di.bl().qningStateBL().getQningState(surveyId);
		IBTask task = state.getSurvey().getTask();
		if (task != null && state.getBResult().getStatus() == 4) {
			task.setStatus(5);
			di.dao().taskDao().storeTask(task);
		}
		di.bl().qningStateBL().removeQningState(surveyId);
	}

	public int handleExitSurveyCmd(Survey survey, ISurveyElement element) {
		return -1;
	}

	/**
	 * The result is resumed at the current element.
	 */
	public int handlePauseSurveyCommand(Survey survey, ISurveyElement element) {
		int id = element == null ? -1 : element.getSurveyElementId();
		survey.getResult().setPausedQuestionID(id);
		return id;
	}

	/**
	 * On leaving an overview chapter with incomplete sub-chapters, its validation overview;
	 * otherwise null, and the questioning ends.
	 */
	public ISurveyElement finishQuestioningOrRetrieveChapterValidation(boolean validateOverviewChapterLeft,
			int currentSurveyElementId, int nextSurveyElementId, Survey survey) {
		if (!validateOverviewChapterLeft) {
			return null;
		}
		IBResult result = survey.getResult();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		int next = di.bl().sequenceBL().getFollowingShowableElement(currentSurveyElementId, questionnaire, result, null);
		result.getChapterValidation().start(currentSurveyElementId, next);
		return di.bl().chapterBL().buildChapterValidationQuestion(next, currentSurveyElementId,
				di.bl().chapterBL().getIncompleteChaptersOfChapter(result, questionnaire, currentSurveyElementId),
				result, questionnaire);
	}
}
