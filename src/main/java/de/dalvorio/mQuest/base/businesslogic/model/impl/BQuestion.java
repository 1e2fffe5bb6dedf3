/*
 * Extends the shared element state with question texts: chapter id, header, help, help image id,
 * hint, attachment and precondition. The full constructor writes every field at once, including
 * the inherited id, type, choice type, varname, text, choices and properties. The no-argument
 * constructor leaves all of them at their defaults. The question id is the inherited element id,
 * so getQuestionId and getSurveyElementId always agree.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.util.Map;

/**
 * A question of a questionnaire in one language. Type 5 is a text without response, 8 a media
 * question.
 */
public class BQuestion extends BElement implements IBQuestion {

	protected int chapterId;
	protected String header;
	protected String help;
	protected String helpImageId;
	protected String hint;
	protected String attachment;
	protected String precondition;

	public BQuestion() {
	}

	/**
	 * Stores choices and properties as given, so null arguments here replace the empty defaults
	 * from BElement with null.
	 */
	public BQuestion(int id, int chapterId, int type, int choiceType, String varname, String text, String header,
			String help, String helpImageId, String hint, String attachment, String precondition, IChoice[] choices,
			Map<String, String> properties) {
		this.id = id;
		this.chapterId = chapterId;
		this.type = type;
		this.choiceType = choiceType;
		this.varname = varname;
		this.text = text;
		this.header = header;
		this.help = help;
		this.helpImageId = helpImageId;
		this.hint = hint;
		this.attachment = attachment;
		this.precondition = precondition;
		this.choices = choices;
		this.elementProperties = properties;
	}

	@Override
	public int getQuestionId() {
		return id;
	}

	/**
	 * Writes the inherited id, so getSurveyElementId changes as well.
	 */
	public void setQuestionId(int id) {
		this.id = id;
	}

	@Override
	public int getChapterId() {
		return chapterId;
	}

	@Override
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	@Override
	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	@Override
	public String getHelpImageId() {
		return helpImageId;
	}

	public void setHelpImageId(String helpImageId) {
		this.helpImageId = helpImageId;
	}

	@Override
	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	@Override
	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	@Override
	public String getPrecondition() {
		return precondition;
	}
}
