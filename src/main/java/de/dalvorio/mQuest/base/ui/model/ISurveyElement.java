package de.dalvorio.mQuest.base.ui.model;

import java.util.List;
import java.util.Map;

/**
 * An element shown to the user: a question, a composite or a chapter overview.
 */
public interface ISurveyElement {

	int getSurveyElementId();

	int getType();

	int getChoiceType();

	IChoice[] getChoices();

	String getVarname();

	String getText();

	Map<String, String> getElementProperties();

	IResponse getResponse();

	void addMessage(IMessage message);

	void deleteMessages();

	List<IMessage> getMessages();
}
