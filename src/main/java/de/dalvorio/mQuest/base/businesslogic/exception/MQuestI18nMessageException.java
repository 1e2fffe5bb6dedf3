package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * A business error shown as a message of the given type.
 */
public class MQuestI18nMessageException extends MQuestBusinessException {

	public final int type;

	public MQuestI18nMessageException(String title, String message, int type) {
		super(title, message);
		this.type = type;
	}
}
