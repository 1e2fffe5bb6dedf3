/*
 * Keeps one master/companion pair of dataset ids in the persisted properties, where -1 (stored as
 * no value) means unset. willStartCompanionSurvey records the master and clears the rest, and
 * didStartCompanionSurvey adds the companion. didEndCompanionSurvey moves the master id into the
 * finished key, and didEndMasterSurvey clears the whole pair. Example with master 12 and companion
 * 40: after didEndCompanionSurvey(40) the finished key is 12, so hasFinishedCompanionSurveyDataset
 * is true for the state of result 12.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * A master survey's questionnaire names a companion questionnaire (questionnaire_companion); the
 * companion dataset is filled beside the master's. The open pair is kept in the properties.
 */
public class CompanionSurveyBL {

	/**
	 * Each key holds a result id as decimal text, except the master questionnaire key, which holds
	 * a questionnaire id.
	 */
	private static final String MASTER = "companion.master_dataset";
	private static final String MASTER_QNNAIRE = "companion.master_questionnaire";
	private static final String COMPANION = "companion.companion_dataset";
	private static final String FINISHED = "companion.finished_for_master";

	private final DependencyInjection di;

	public CompanionSurveyBL(DependencyInjection di) {
		this.di = di;
	}

	private IMQuestPropertiesDAO dao() {
		return di.dao().propertyDao();
	}

	private int get(String key) {
		String value = dao().getUTF(key, true, false);
		// An absent value reads as -1, and stored text that is not an integer makes parseInt throw
		// NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value);
	}

	private void set(String key, int value) {
		// -1 is written as null, so get reads it back as -1.
		dao().setUTF(key, value == -1 ? null : String.valueOf(value), true);
	}

	/**
	 * True while a master dataset is open for another questioning than the running one.
	 */
	public boolean hasMasterSurveyDataset() {
		Survey survey = di.model().survey();
		// False when no master is set. True when no survey is running or the running survey's
		// result is not the master, e.g. master 12 while result 30 runs.
		return get(MASTER) != -1 && (survey == null || survey.getResult().getPersistId() != get(MASTER));
	}

	public boolean hasFinishedCompanionSurveyDataset(IQuestioningState state) {
		// The first check keeps an unset key from ever matching, even a state whose result id is
		// -1.
		return get(FINISHED) != -1 && get(FINISHED) == state.getResultPersistId();
	}

	private CompanionSurveyContext context() {
		// Read fresh from the properties on each call; an unset questionnaire key gives null.
		return new CompanionSurveyContext(get(MASTER), get(COMPANION), dao().getUTF(MASTER_QNNAIRE, true, false));
	}

	public CompanionSurveyContext getCompanionSurvey(IQuestioningState state) {
		return context();
	}

	public CompanionSurveyContext getMasterSurvey(IQuestioningState state) {
		return context();
	}

	/**
	 * The questioning becomes the master of the companion about to start.
	 */
	public void willStartCompanionSurvey(long surveyId) throws MQuestBusinessException {
		// The state lookup comes before the first write, so an exception from it leaves the
		// properties unchanged.
		IQuestioningState state = di.bl().qningStateBL().getQningState(surveyId);
		set(MASTER, state.getResultPersistId());
		dao().setUTF(MASTER_QNNAIRE, state.getQuestionnaireId(), true);
		set(COMPANION, -1);
		set(FINISHED, -1);
	}

	public void didStartCompanionSurvey(int companionResultId, String companionQnnaireName, IQuestioningState state) {
		set(COMPANION, companionResultId);
	}

	public void didEndMasterSurvey(int resultId) {
		// A result id other than the recorded master leaves the pair as it is.
		if (get(MASTER) == resultId) {
			set(MASTER, -1);
			set(COMPANION, -1);
			set(FINISHED, -1);
			dao().setUTF(MASTER_QNNAIRE, null, true);
		}
	}

	public void didEndCompanionSurvey(int resultId) {
		if (get(COMPANION) == resultId) {
			set(FINISHED, get(MASTER));
			set(COMPANION, -1);
		}
	}

	/**
	 * The new master id is joined to the given companion, and the finished key is not touched.
	 */
	public void didStartContinousMasterSurvey(int newId, String masterQnnaire, int companionDataSetId) {
		set(MASTER, newId);
		dao().setUTF(MASTER_QNNAIRE, masterQnnaire, true);
		set(COMPANION, companionDataSetId);
	}

	public void didStartContinousCompanionSurvey(int newId, int masterDataSetId, String masterQnnaire) {
		set(COMPANION, newId);
		set(MASTER, masterDataSetId);
		dao().setUTF(MASTER_QNNAIRE, masterQnnaire, true);
	}
}
