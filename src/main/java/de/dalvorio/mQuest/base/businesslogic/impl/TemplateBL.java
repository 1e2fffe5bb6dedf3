/*
 * Fills a TemplateCoreContext from name-to-expression entries. Each expression is solved against
 * the survey held by the injected model, formatted, and stored under the entry's name.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;

import java.util.Map;

public class TemplateBL {

	private final DependencyInjection di;

	public TemplateBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Puts each entry's name with the value of its expression into the context.
	 */
	public void fillTemplateContext(Map<String, String> templateEntries, TemplateCoreContext context) {
		// Read once, so every entry is solved against the same questionnaire and result.
		Survey survey = di.model().survey();
		for (Map.Entry<String, String> entry : templateEntries.entrySet()) {
			context.put(entry.getKey(), ExpressionBL.format(
					di.bl().expressionBL().solve(entry.getValue(), survey.getQuestionnaire(), survey.getResult())));
		}
	}
}
