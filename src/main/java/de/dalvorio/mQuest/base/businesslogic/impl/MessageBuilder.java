/*
 * Builds UI messages either from an i18n exception, taking its title, text and type, or as
 * warnings. Warning title and text are looked up by key through the properties DAO.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;

public class MessageBuilder {

	public static IMessage buildMessageFromException(MQuestI18nMessageException e) {
		return new BMessage(e.title, e.getMessage(), e.type);
	}

	/**
	 * Callers pass i18n keys, not texts; both are resolved with getI18NText, and the message gets
	 * type 3.
	 */
	public static BMessage buildWarningMessage(String titleKey, String messageKey, IMQuestPropertiesDAO dao) {
		return new BMessage(dao.getI18NText(titleKey), dao.getI18NText(messageKey), 3);
	}

	/**
	 * The confirmation before exiting (14) or exiting into the next continuous survey (3).
	 */
	public static IMessage getCancelQuestioningMessage(IBQuestionnaire questionnaire, boolean keepCanceledWarning,
			boolean isTraffic, int direction, IMQuestPropertiesDAO dao) {
		// Direction 3 takes precedence over the traffic flag, and the traffic flag over
		// keepCanceledWarning. Example: direction 14, isTraffic false and keepCanceledWarning true
		// select QUESTIONING_CONFIRM_CANCEL_QNING_KEEP_RESULT.
		String key = direction == 3 ? "QUESTIONING_CONFIRM_NEXT_CONTINUOUS_QNING"
				: isTraffic ? "QUESTIONING_CONFIRM_END_TRAFFIC_QNING"
				: keepCanceledWarning ? "QUESTIONING_CONFIRM_CANCEL_QNING_KEEP_RESULT" : "QUESTIONING_CONFIRM_CANCEL_QNING";
		return buildWarningMessage("MESSAGE_TYPE_TITLE_WARNING", key, dao);
	}
}
