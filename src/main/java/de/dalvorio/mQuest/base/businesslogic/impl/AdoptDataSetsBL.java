/*
 * Copies one stored result's answers into the running result and saves it. It first loads the
 * other result through the result DAO and rejects it unless it belongs to the running
 * questionnaire. It then merges responses and dynamic iterations into the running result, and
 * stores the whole result once at the end.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;

import java.util.Map;

/**
 * Takes over the responses of another result of the same questionnaire, except for the question
 * the adoption was chosen on.
 */
public class AdoptDataSetsBL {

	private final DependencyInjection di;

	public AdoptDataSetsBL(DependencyInjection di) {
		this.di = di;
	}

	public void adopt(IQuestioningState state, int questionId, int adoptedResultId) throws MQuestBusinessException {
		IBResult adopted = di.dao().resultDao().getResult(adoptedResultId);
		// A missing result and one of another questionnaire give the same error, and nothing has
		// been changed yet when it is thrown.
		if (adopted == null || !adopted.getQuestionnaireId().equals(state.getQuestionnaireId())) {
			throw new MQuestBusinessException(i18n("ALERT_ERROR_DIALOG_TITLE"), i18n("QUESTIONING_RESULT_NOT_FOUND"));
		}
		IBResult result = state.getBResult();
		for (Map.Entry<String, BResponse> response : adopted.getResponses().entrySet()) {
			// Response keys are strings, so the question id is compared as its decimal text:
			// questionId 12 skips key "12".
			if (!response.getKey().equals(String.valueOf(questionId))) {
				// put overwrites a response the running result already has for that key. Responses
				// found only in the running result stay.
				result.getResponses().put(response.getKey(), response.getValue());
			}
		}
		// Same merge rule as the responses: adopted iteration entries replace equal keys and the
		// others remain.
		result.getDynamicIterations().putAll(adopted.getDynamicIterations());
		di.dao().resultDao().storeResult(result, state.getQuestionnaireId());
	}

	private String i18n(String key) {
		return di.dao().propertyDao().getI18NText(key);
	}
}
