/*
 * Checks one response against its question and throws a localized MQuestI18nMessageException on
 * the first rule broken; returning normally means the response passes.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * A mandatory question needs a response; a question with choices takes only their ids.
 */
public class ValidationBL {

	private final DependencyInjection di;

	public ValidationBL(DependencyInjection di) {
		this.di = di;
	}

	public void validate(IBQuestionnaire questionnaire, IBResult result, IBQuestion question, IBResponse response)
			throws MQuestI18nMessageException {
		// Questions of type 5 are never validated.
		if (question.getType() == 5) {
			return;
		}
		String text = response == null ? null : response.getResponseText();
		// A null response and null or empty text are treated alike, as a missing answer.
		if (StringUtil.isNullOrEmptyString(text)) {
			// The mandatory flag defaults to false when the property is absent.
			if (ElementPropertiesReader.getBoolValue(question, "questioning_question_mandatory", false)) {
				throw invalid("VALIDATION_ERROR_ANSWER_MISSING");
			}
			return;
		}
		// Without choices, any non-empty text is accepted.
		if (question.getChoices().length == 0) {
			return;
		}
		// The text is a semicolon-separated list of choice ids, each part compared as text. With
		// choices 1 and 2, "1;2" passes and "1;3" fails on "3". An empty inner part, as in "1;;2",
		// matches no id.
		for (String part : text.split(";")) {
			boolean known = false;
			for (IChoice choice : question.getChoices()) {
				known |= String.valueOf(choice.getChoiceId()).equals(part);
			}
			if (!known) {
				throw invalid("VALIDATION_ERROR_INVALID_CHOICE");
			}
		}
	}

	private MQuestI18nMessageException invalid(String key) {
		return new MQuestI18nMessageException(di.dao().propertyDao().getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
				di.dao().propertyDao().getI18NText(key), 2);
	}
}
