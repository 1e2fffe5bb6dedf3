/*
 * Immutable pair of flags, set at construction, telling whether the questionnaire is available and
 * whether media responses are still unsynchronized.
 */
package de.dalvorio.mQuest.base.businesslogic.qnnaireInfo;

/**
 * What the start screen shows of a task's questionnaire.
 */
public class QuestionnaireInfosTO {

	private final boolean questionnaireIsAvailable;
	private final boolean hasUnsynchronizedMediaResponses;

	public QuestionnaireInfosTO(boolean questionnaireIsAvailable, boolean hasUnsynchronizedMediaResponses) {
		this.questionnaireIsAvailable = questionnaireIsAvailable;
		this.hasUnsynchronizedMediaResponses = hasUnsynchronizedMediaResponses;
	}

	public boolean isQuestionnaireIsAvailable() {
		return questionnaireIsAvailable;
	}

	public boolean isHasUnsynchronizedMediaResponses() {
		return hasUnsynchronizedMediaResponses;
	}
}
