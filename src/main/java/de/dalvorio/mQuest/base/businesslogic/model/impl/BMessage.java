/*
 * Carries a user-facing message as title, body and numeric type, either set together through the
 * three-argument constructor or filled field by field after the no-argument one.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IMessage;

/**
 * A message for the user. Types: 1 confirmation, 2 error, 3 warning, 4 information.
 */
public class BMessage implements IMessage {

	private String title;
	private String message;
	private int messageType;

	/**
	 * Leaves the title and message null and the type 0.
	 */
	public BMessage() {
	}

	public BMessage(String title, String message, int messageType) {
		this.title = title;
		this.message = message;
		this.messageType = messageType;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
}
