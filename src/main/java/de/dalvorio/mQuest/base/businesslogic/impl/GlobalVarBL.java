/*
 * Links questions to named global variables held by the property DAO. setResponseToGlobalVar
 * copies a question's current response out, and initializeOnStart copies stored values into
 * unanswered questions when the start command arrives.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * A question with the property questioning_question_global_var writes its response to that
 * global variable and starts with the variable's value.
 */
public class GlobalVarBL {

	private static final String GLOBAL_VAR = "questioning_question_global_var";

	private final DependencyInjection di;

	public GlobalVarBL(DependencyInjection di) {
		this.di = di;
	}

	public void setResponseToGlobalVar(IBQuestionnaire questionnaire, IBResult result, IBQuestion question) {
		String name = question.getElementProperties().get(GLOBAL_VAR);
		BResponse response = result.getResponses().get(result.responseKey(question.getQuestionId()));
		// Nothing is written when the question has no variable or no response, so clearing an
		// answer leaves the variable with its last value.
		if (name != null && response != null) {
			di.dao().propertyDao().setGlobalVarValue(name, response.getResponseText());
		}
	}

	/**
	 * On the start command, unanswered global-variable questions take the variable's value.
	 */
	public void initializeOnStart(int command, ISurveyElement next) {
		Survey survey = di.model().survey();
		// Runs only for command 16, and only while a survey is loaded.
		if (command != 16 || survey == null) {
			return;
		}
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		for (int id : questionnaire.getElementIds()) {
			IBQuestion question = questionnaire.getQuestion(id);
			String name = question == null ? null : question.getElementProperties().get(GLOBAL_VAR);
			String value = name == null ? null : di.dao().propertyDao().getGlobalVarValue(name);
			// Existing responses are never overwritten, and a variable with no stored value leaves
			// the question unanswered.
			if (value != null && !result.getResponses().containsKey(result.responseKey(id))) {
				di.dao().resultDao().storeResponse(result, new BResponse(id, value), questionnaire.getQuestionnaireId());
			}
		}
	}
}
