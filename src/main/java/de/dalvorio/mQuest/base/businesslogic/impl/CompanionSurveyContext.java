/*
 * Immutable snapshot of the companion pair as read from the properties; the ids are -1 when unset
 * and the questionnaire may be null.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

/**
 * A master survey's dataset and the companion dataset open beside it (-1 for none).
 */
public class CompanionSurveyContext {

	/**
	 * -1 when no master dataset is recorded.
	 */
	private final int masterSurveyDataSetId;
	private final int companionSurveyDataSetId;
	private final String masterQuestionnaire;

	public CompanionSurveyContext(int masterSurveyDataSetId, int companionSurveyDataSetId, String masterQuestionnaire) {
		this.masterSurveyDataSetId = masterSurveyDataSetId;
		this.companionSurveyDataSetId = companionSurveyDataSetId;
		this.masterQuestionnaire = masterQuestionnaire;
	}

	public int getMasterSurveyDataSetId() {
		return masterSurveyDataSetId;
	}

	public int getCompanionSurveyDataSetId() {
		return companionSurveyDataSetId;
	}

	public String getMasterQuestionnaire() {
		return masterQuestionnaire;
	}
}
