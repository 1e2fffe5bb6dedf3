package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.Hashtable;

/**
 * Preconditions: a question is shown when its precondition is empty or true (a non-zero number);
 * an expression that cannot be solved, e.g. over an unanswered question, counts as false.
 */
public class ConditionBL {

	private final DependencyInjection di;

	public ConditionBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * The question's own id when it is shown, else the element following it.
	 */
	public int checkPreConditions(IBQuestion question, IBResult result, IBQuestionnaire questionnaire, Hashtable pathCache,
			AclBL aclBL) {
		if (isTrue(question.getPrecondition(), questionnaire, result)) {
			return question.getQuestionId();
		}
		return di.bl().sequenceBL().getFollowingShowableElement(question.getQuestionId(), questionnaire, result, pathCache);
	}

	public int checkPrecondition(IBQuestion question, IBResult result, IBQuestionnaire questionnaire, AclBL aclBL) {
		return checkPreConditions(question, result, questionnaire, null, aclBL);
	}

	public boolean isTrue(String expression, IBQuestionnaire questionnaire, IBResult result) {
		if (StringUtil.isNullOrEmptyString(expression)) {
			return true;
		}
		Object value = di.bl().expressionBL().solve(expression, questionnaire, result);
		return value instanceof Boolean ? (Boolean) value : value instanceof Number && ((Number) value).doubleValue() != 0;
	}
}
