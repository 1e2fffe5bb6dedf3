package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * A business error with a title and a message for the user.
 */
public class MQuestBusinessException extends Exception {

	public final String title;

	public MQuestBusinessException(String title, String message) {
		super(message);
		this.title = title;
	}
}
