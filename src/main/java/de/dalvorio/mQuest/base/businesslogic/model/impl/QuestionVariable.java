package de.dalvorio.mQuest.base.businesslogic.model.impl;

/**
 * A question variable: its varname, question and response text (null when unanswered).
 */
public class QuestionVariable {

	private final String varname;
	private final int questionId;
	private final String value;

	public QuestionVariable(String varname, int questionId, String value) {
		this.varname = varname;
		this.questionId = questionId;
		this.value = value;
	}

	public String getVarname() {
		return varname;
	}

	public int getQuestionId() {
		return questionId;
	}

	public String getValue() {
		return value;
	}
}
