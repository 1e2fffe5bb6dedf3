/*
 * Recomputes every counter question of the survey's questionnaire and stores each value as that
 * question's response, overwriting the previous one.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;

/**
 * A question with a counter expression (questioning_question_counter) takes its value as response
 * after every step.
 */
public class CounterBL {

	private final DependencyInjection di;

	public CounterBL(DependencyInjection di) {
		this.di = di;
	}

	public void processCounterExpressions(Survey survey) {
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		for (int id : questionnaire.getElementIds()) {
			IBQuestion question = questionnaire.getQuestion(id);
			// Element ids that are not questions have no properties to read and are skipped.
			String expression = question == null ? null : question.getElementProperties().get("questioning_question_counter");
			if (expression != null) {
				// Formatting turns 3.0 into '3'; an expression that cannot be solved gives null,
				// which is stored as empty text.
				String value = ExpressionBL.format(di.bl().expressionBL().solve(expression, questionnaire, result));
				di.dao().resultDao().storeResponse(result, new BResponse(id, value), questionnaire.getQuestionnaireId());
			}
		}
	}
}
