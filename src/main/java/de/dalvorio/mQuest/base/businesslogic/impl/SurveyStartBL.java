/*
 * Creates and resumes questioning states and registers them with qningStateBL, where later calls
 * look them up. startQning loads the questionnaire and switches to the configured questioning
 * language where offered. It then checks the password, stores a fresh result and registers a new
 * state around it. resumeQning instead rebuilds a state around a stored result. register attaches
 * the task before storing the state, so a looked-up state already has it. initNewQning resets a
 * registered state before the start command, and setupSurveyContext updates the sub-context of the
 * first registered state whose context matches.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestioningState;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

/**
 * Starts questionings. A state's id is the persist id of the result it was started with.
 */
public class SurveyStartBL {

	private final DependencyInjection di;

	public SurveyStartBL(DependencyInjection di) {
		this.di = di;
	}

	public long startQning(String context, String questionnaireFilename, String password, String taskId, boolean training)
			throws MQuestBusinessException {
		// Loaded in the system language first; this copy is kept when no questioning language is
		// configured or the questionnaire lacks it.
		IBQuestionnaire questionnaire = di.dao().questionnaireDao().getQuestionnaire(questionnaireFilename,
				I18NTexts.getSystemLanguage());
		// The questioning language of the settings, where the questionnaire has it.
		String language = di.dao().propertyDao().getUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, true, false);
		if (language != null && DataStructUtil.arrayContains(questionnaire.getLanguages(), language)) {
			questionnaire = di.dao().questionnaireDao().getQuestionnaire(questionnaireFilename, language);
		}
		// A null or empty questionnaire password means no check. Otherwise the given password must
		// be exactly equal, and a null one fails.
		if (!StringUtil.isNullOrEmptyString(questionnaire.getPassword()) && !questionnaire.getPassword().equals(password)) {
			throw new MQuestBusinessException(i18n("QUESTIONNAIRE_PASSWORD_TITLE"), i18n("QUESTIONNAIRE_PASSWORD_WRONG"));
		}
		// newResult creates and stores the result before the state is built around it.
		IBResult result = newResult(questionnaire, taskId, context, training);
		return register(new QuestioningState(result.getPersistId(), questionnaire, result, training)).getId();
	}

	public IQuestioningState resumeQning(String context, int resultId, boolean training) throws MQuestBusinessException {
		IBResult result = di.dao().resultDao().getResult(resultId);
		// A missing result stops the resume with a localized error rather than building a state
		// around null.
		if (result == null) {
			throw new MQuestBusinessException(i18n("ALERT_ERROR_DIALOG_TITLE"), i18n("QUESTIONING_RESULT_NOT_FOUND"));
		}
		IBQuestionnaire questionnaire = di.dao().questionnaireDao().getQuestionnaire(result.getQuestionnaireId(),
				result.getLanguage());
		return register(new QuestioningState(resultId, questionnaire, result, training));
	}

	private IQuestioningState register(QuestioningState state) {
		// Whatever the task DAO returns for the state's task id is set, null included; SurveyEndBL
		// finishes only a non-null task.
		state.getSurvey().setTask(di.dao().taskDao().getTask(state.getTaskId()));
		di.bl().qningStateBL().storeQningState(state);
		return state;
	}

	private IBResult newResult(IBQuestionnaire questionnaire, String taskId, String context, boolean training) {
		BResult result = new BResult(questionnaire.getQuestionnaireId(), taskId, context,
				questionnaire.getCurrentLanguage(), training);
		// The tree is built from the whole questionnaire and set before the first store, so the
		// stored result already carries it.
		result.setQuestioningTree(di.bl().surveySequenceGeneratorBL().generateQningSequenceTree(questionnaire));
		result.setStarttime(System.currentTimeMillis());
		di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());
		return result;
	}

	/**
	 * Selects the sub-context of the running questioning of the context; returns its id, or -1.
	 */
	public long setupSurveyContext(String context, int subContextId) {
		for (IQuestioningState state : di.bl().qningStateBL().getQningStates()) {
			IBResult result = state.getBResult();
			// A null context matches no state, so the method returns -1. Only the first matching
			// state is updated and stored.
			if (context != null && context.equals(result.getSurveyContext().getContext())) {
				result.getSurveyContext().setSubContextId(subContextId);
				di.dao().resultDao().storeResult(result, state.getQuestionnaireId());
				return state.getId();
			}
		}
		return -1;
	}

	/**
	 * Prepares the state for the start command. A result that was finished, as in a continuous
	 * survey, is followed by a new one.
	 */
	public void initNewQning(IQuestioningState state) {
		IBResult result = state.getBResult();
		// Status 1 (running) or 3 (paused) keeps the result. Any other status, e.g. 4 finished or
		// 2 canceled, gets a fresh stored result with the same task, context and training flag.
		if (result.getStatus() != 1 && result.getStatus() != 3) {
			state.setBResult(newResult(state.getBQuestionnaire(), result.getCorrespondingTaskId(),
					result.getSurveyContext().getContext(), result.isTraining()));
		}
		// Status 1 is set on whichever result the state now holds. The state returns to 0 with its
		// flags, path cache and quick test reset.
		state.getBResult().setStatus(1);
		state.setStatus(0);
		state.setValidateOverviewChapterLeft(false);
		state.setFirstQuestionAlreadyAsked(false);
		state.getPathCache().clear();
		di.bl().quickTestBL().reset();
	}

	private String i18n(String key) {
		return di.dao().propertyDao().getI18NText(key);
	}
}
