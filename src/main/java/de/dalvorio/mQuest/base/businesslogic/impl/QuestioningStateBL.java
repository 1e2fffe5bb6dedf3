/*
 * Holds the questioning states per survey id in a map and writes each store and removal through to
 * the survey state DAO. A lookup missing from the map loads the state from the DAO and rebuilds
 * it. The rebuild attaches the questionnaire for its language, its result and its task, caches it,
 * then retrieves its current element.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestioningState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The running questionings. A state is kept live in memory and stored on every change; a stored
 * state is read back when it is not in memory, e.g. after the app was restarted.
 */
public class QuestioningStateBL {

	private final DependencyInjection di;
	private final Map<Long, IQuestioningState> states = new HashMap<>();

	public QuestioningStateBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Throws MQuestBusinessException with localized title and text when the id is neither cached
	 * nor stored.
	 */
	public IQuestioningState getQningState(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = states.get(surveyId);
		if (state != null) {
			return state;
		}
		QuestioningState stored = di.dao().surveyStateDao().getQningState(surveyId);
		if (stored == null) {
			throw new MQuestBusinessException(i18n("ALERT_ERROR_DIALOG_TITLE"), i18n("QUESTIONING_STATE_NOT_FOUND"));
		}
		stored.restore(di.dao().questionnaireDao().getQuestionnaire(stored.getQuestionnaireId(), stored.getLanguage()),
				di.dao().resultDao().getResult(stored.getResultPersistId()));
		stored.getSurvey().setTask(di.dao().taskDao().getTask(stored.getTaskId()));
		states.put(surveyId, stored);
		// The element is retrieved with command 1 only after the state has been put into the map.
		stored.setCurrentSurveyElement(new RetrieveElementBL(di).retrieveElementOnInspection(
				stored.getCurrentSurveyElementId(), 1, stored.getSurvey()));
		return stored;
	}

	public void storeQningState(IQuestioningState state) {
		// Replaces any cached state with the same id before persisting it.
		states.put(state.getId(), state);
		di.dao().surveyStateDao().storeQningState(state);
	}

	public void removeQningState(long surveyId) {
		states.remove(surveyId);
		di.dao().surveyStateDao().deleteQningState(surveyId);
	}

	public Collection<IQuestioningState> getQningStates() {
		// Returns the live values of the map, which holds only states loaded or stored through
		// this instance, not every persisted one.
		return states.values();
	}

	private String i18n(String key) {
		return di.dao().propertyDao().getI18NText(key);
	}
}
