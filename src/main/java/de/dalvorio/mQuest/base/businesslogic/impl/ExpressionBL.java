/*
 * Turns a questionnaire's responses into variables for JepBL, solves expressions over them,
 * formats values as text and replaces {{...}} placeholders in texts. varDefinitions caches each
 * varname's question id for parseQuestVar until cleanVarDefinitions empties it.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.NullValueFunction;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expressions over the question variables: each question's varname stands for its response,
 * a number when it reads as one, else its text, NULL when unanswered.
 */
public class ExpressionBL {

	/**
	 * The reluctant match reads '{{a}} and {{b}}' as two placeholders. '.' does not match line
	 * breaks, so a placeholder that spans lines stays as written.
	 */
	private static final Pattern EXPRESSION = Pattern.compile("\\{\\{(.+?)\\}\\}");

	private final DependencyInjection di;
	/**
	 * Filled by the first parseQuestVar after a clear and then kept, so it reflects the
	 * questionnaire that was running at that time.
	 */
	private final Map<String, Integer> varDefinitions = new HashMap<>();

	public ExpressionBL(DependencyInjection di) {
		this.di = di;
	}

	public Map<String, Object> variables(IBQuestionnaire questionnaire, IBResult result) {
		Map<String, Object> variables = new HashMap<>();
		for (int id : questionnaire.getElementIds()) {
			IBQuestion question = questionnaire.getQuestion(id);
			if (question != null && question.getVarname() != null) {
				BResponse response = result.getResponses().get(result.responseKey(id));
				// When two questions share a varname, the later element id wins.
				variables.put(question.getVarname(), value(response == null ? null : response.getResponseText()));
			}
		}
		return variables;
	}

	private static Object value(String text) {
		if (StringUtil.isNullOrEmptyString(text)) {
			return null;
		}
		try {
			// '12' becomes 12.0 and 'abc' stays text; null or empty text becomes null.
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return text;
		}
	}

	public Object solve(String expression, IBQuestionnaire questionnaire, IBResult result) {
		// The variables are rebuilt from the responses on every call.
		return di.bl().jepBL().solveExpression(expression, variables(questionnaire, result), di.model().survey(), null);
	}

	/**
	 * A value as text: whole numbers without decimals, NULL as empty text.
	 */
	public static String format(Object value) {
		if (value == null || value == NullValueFunction.NULL_INSTANCE) {
			return "";
		}
		// Whole doubles lose their decimals: 3.0 gives '3', while 3.5 stays '3.5'.
		if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
			return String.valueOf(((Double) value).longValue());
		}
		return value.toString();
	}

	/**
	 * Replaces each {{expression}} in the text by its value.
	 */
	public String getReplacedExpressionsText(String text, IBQuestionnaire questionnaire, IBResult result, int pausedId) {
		if (text == null) {
			return null;
		}
		Matcher matcher = EXPRESSION.matcher(text);
		StringBuffer replaced = new StringBuffer();
		while (matcher.find()) {
			// quoteReplacement keeps '$' and '\' in a value literal; an expression that fails is
			// replaced by empty text.
			matcher.appendReplacement(replaced, Matcher.quoteReplacement(format(solve(matcher.group(1), questionnaire, result))));
		}
		matcher.appendTail(replaced);
		return replaced.toString();
	}

	public void cleanVarDefinitions() {
		varDefinitions.clear();
	}

	/**
	 * The question behind a varname with its current value; null for an unknown varname.
	 */
	public QuestionVariable parseQuestVar(String varname) {
		IBQuestionnaire questionnaire = di.model().survey().getQuestionnaire();
		IBResult result = di.model().survey().getResult();
		// Repeated varnames keep the later id, as in variables.
		if (varDefinitions.isEmpty()) {
			for (int id : questionnaire.getElementIds()) {
				IBQuestion question = questionnaire.getQuestion(id);
				if (question != null && question.getVarname() != null) {
					varDefinitions.put(question.getVarname(), id);
				}
			}
		}
		Integer id = varDefinitions.get(varname);
		if (id == null) {
			return null;
		}
		BResponse response = result.getResponses().get(result.responseKey(id));
		// The response text is kept raw and not converted to a number.
		return new QuestionVariable(varname, id, response == null ? null : response.getResponseText());
	}
}
