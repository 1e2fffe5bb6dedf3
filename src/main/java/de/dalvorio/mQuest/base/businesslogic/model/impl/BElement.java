/*
 * Holds the state shared by every survey element: id, type, choice type, varname, text, choices,
 * properties, the current response and a list of user messages. Subclasses write the protected
 * fields directly in their constructors, while outside callers use the setters. The collections
 * start empty rather than null, and the message list is one object for the element's whole life,
 * only appended to or cleared.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What questions, composites and chapters have in common.
 */
public abstract class BElement implements ISurveyElement {

	protected int id;
	protected int type;
	protected int choiceType;
	protected String varname;
	protected String text;
	protected String textTemplate;
	/**
	 * Zero-length by default, so getChoices returns an empty array rather than null until
	 * setChoices is called.
	 */
	protected IChoice[] choices = new IChoice[0];
	protected Map<String, String> elementProperties = new HashMap<>();
	protected IResponse response;
	/**
	 * Final, so deleteMessages clears it in place and a list obtained from getMessages also shows
	 * later additions and clears.
	 */
	protected final List<IMessage> messages = new ArrayList<>();

	@Override
	public int getSurveyElementId() {
		return id;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getChoiceType() {
		return choiceType;
	}

	@Override
	public IChoice[] getChoices() {
		return choices;
	}

	public void setChoices(IChoice[] choices) {
		this.choices = choices;
	}

	@Override
	public String getVarname() {
		return varname;
	}

	public void setVarname(String varname) {
		this.varname = varname;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The text as first given, before its expressions were replaced.
	 */
	public String getTextTemplate() {
		// Captures text lazily on the first call, and the template then stays fixed. For example,
		// if text is "A" when this is first read and setText("B") follows, this still returns "A".
		if (textTemplate == null) {
			textTemplate = text;
		}
		return textTemplate;
	}

	@Override
	public Map<String, String> getElementProperties() {
		return elementProperties;
	}

	public void setElementProperties(Map<String, String> elementProperties) {
		this.elementProperties = elementProperties;
	}

	@Override
	public IResponse getResponse() {
		return response;
	}

	public void setResponse(IResponse response) {
		this.response = response;
	}

	@Override
	public void addMessage(IMessage message) {
		messages.add(message);
	}

	@Override
	public void deleteMessages() {
		messages.clear();
	}

	@Override
	public List<IMessage> getMessages() {
		return messages;
	}
}
