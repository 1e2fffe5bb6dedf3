package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;

/**
 * A change of a composite's sub-questions: 120 stays shown, 121 stays hidden, 123 added, 124
 * removed, 125 audio question added.
 */
public class CompositeActionEvent {

	private int questionId;
	private IBQuestion question;
	private int type;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public IBQuestion getQuestion() {
		return question;
	}

	public void setQuestion(IBQuestion question) {
		this.question = question;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
