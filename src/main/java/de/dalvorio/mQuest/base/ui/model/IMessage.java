/*
 * A message attached to a survey element: title, text and a numeric type.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IMessage {

	String getTitle();

	String getMessage();

	int getMessageType();
}
