/*
 * Derives response values that depend on the questionnaire and the result. A question flagged as
 * unique interview number gets a generated number when left empty. Media names are built from
 * varname, result persist id and dynamic iteration, and file names add the questionnaire id in
 * front.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class ResponseValueBL {

	private final DependencyInjection di;

	public ResponseValueBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * A question marked as unique interview number gets questionnaire and result id when left
	 * empty.
	 */
	public void modifyUIN(String questionnaireId, IBQuestion question, IBResult result, IBResponse response) {
		// Only an empty or null text is filled, and only when questioning_question_uin is true,
		// with false as the default. Example: questionnaire "Q1" and persist id 42 give "Q1-42".
		if (response != null && StringUtil.isNullOrEmptyString(response.getResponseText())
				&& ElementPropertiesReader.getBoolValue(question, "questioning_question_uin", false)) {
			response.setResponseText(questionnaireId + "-" + result.getPersistId());
		}
	}

	/**
	 * The name media of a question are stored under: varname, result and, in a dynamic chapter,
	 * iteration.
	 */
	public String getMediaVarname(IBQuestionnaire questionnaire, IBResult result, String varname) {
		// An iteration of -1 means outside a dynamic chapter. Example: varname "photo", persist id
		// 42 and iteration 3 give "photo_42_3"; with iteration -1 the result is "photo_42".
		int iteration = result.getDynamicIterationId();
		return varname + "_" + result.getPersistId() + (iteration == -1 ? "" : "_" + iteration);
	}

	public String getMediaFileName(ISurveyElement element, Survey survey) {
		// Example: questionnaire "Q1" with the media varname above gives "Q1_photo_42_3".
		return survey.getQuestionnaire().getQuestionnaireId() + "_"
				+ getMediaVarname(survey.getQuestionnaire(), survey.getResult(), element.getVarname());
	}
}
