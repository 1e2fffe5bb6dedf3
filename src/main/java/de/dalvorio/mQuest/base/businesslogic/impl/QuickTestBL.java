package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * A quick test starts a questioning at a chosen question (goto): first the unanswered questions
 * its precondition uses (its references) are asked, then the question itself, whatever their
 * preconditions; from there on the preconditions apply. The start question may be set beforehand
 * in the property quicktest_start_question. Going back returns to where each question was reached
 * from.
 */
public class QuickTestBL {

	private static final String START_QUESTION = "quicktest_start_question";

	private final DependencyInjection di;
	private boolean active;
	private int firstQnOfQuickTest = -1;
	private boolean gotoTargetReached;
	private int nextQuestionID = -1;
	private Vector references = new Vector();
	private final Map<Integer, Integer> predecessors = new HashMap<>();

	public QuickTestBL(DependencyInjection di) {
		this.di = di;
	}

	public void reset() {
		active = false;
		firstQnOfQuickTest = -1;
		gotoTargetReached = false;
		references = new Vector();
		predecessors.clear();
	}

	/**
	 * The start question set for the next questioning, taken once; null when none is set.
	 */
	public Integer initializeAndGetGotoId() {
		String id = di.dao().propertyDao().getUTF(START_QUESTION, true, false);
		if (StringUtil.isNullOrEmptyString(id)) {
			return null;
		}
		di.dao().propertyDao().setUTF(START_QUESTION, null, true);
		return Integer.valueOf(id);
	}

	/**
	 * The id itself when it is a question or an overview chapter, else -1.
	 */
	public int validateGotoTarget(int startId, IBQuestionnaire questionnaire, IBResult result) {
		Chapter chapter = questionnaire.getChapter(startId);
		return questionnaire.getQuestion(startId) != null || chapter != null && chapter.isChapteroverview() ? startId : -1;
	}

	public void initQuickTest(int elementId, Vector references) {
		active = true;
		firstQnOfQuickTest = elementId;
		gotoTargetReached = false;
		this.references = references == null ? new Vector() : references;
	}

	public void setGotoTargetReached(boolean reached) {
		gotoTargetReached = reached;
	}

	public void setFirstQnOfQuickTest(int id) {
		firstQnOfQuickTest = id;
	}

	public int getFirstQnOfQuickTest() {
		return firstQnOfQuickTest;
	}

	/**
	 * The ids of the unanswered questions whose varnames the question's precondition uses.
	 */
	public Vector collectReferences(IBQuestion question, IBQuestionnaire questionnaire, IBResult result) {
		Vector ids = new Vector();
		String precondition = question.getPrecondition();
		for (int id : questionnaire.getElementIds()) {
			IBQuestion other = questionnaire.getQuestion(id);
			BResponse response = result.getResponses().get(result.responseKey(id));
			if (precondition != null && other != null && other.getVarname() != null
					&& (response == null || StringUtil.isNullOrEmptyString(response.getResponseText()))
					&& Pattern.compile("\\b" + Pattern.quote(other.getVarname()) + "\\b").matcher(precondition).find()) {
				ids.add(id);
			}
		}
		return ids;
	}

	public boolean isQuickTestActive() {
		return active;
	}

	public boolean isValidNextCmd(int command) {
		return command == 1 || command == 19 || command == 20;
	}

	/**
	 * Until the goto target is reached: the next reference not yet asked, else the target, each
	 * kept whatever its precondition. Afterwards the question asked for, under its precondition.
	 */
	public IBQuestion handleQuickTestOnNext(Survey survey, IBQuestion question, int wanted, int id) {
		if (gotoTargetReached) {
			nextQuestionID = wanted;
			return question;
		}
		nextQuestionID = id;
		int next = references.isEmpty() ? firstQnOfQuickTest : (Integer) references.get(0);
		gotoTargetReached = next == firstQnOfQuickTest;
		return survey.getQuestionnaire().getQuestion(next);
	}

	public int getNextQuestionID() {
		return nextQuestionID;
	}

	public void setPredecessor(ISurveyElement current, int targetId, IBQuestionnaire questionnaire, IBResult result) {
		if (current != null && current.getSurveyElementId() != targetId) {
			predecessors.put(targetId, current.getSurveyElementId());
		}
	}

	/**
	 * Null outside a quick test or when the element was not reached in it.
	 */
	public Integer getPredecessor(int id) {
		return active ? predecessors.get(id) : null;
	}

	/**
	 * A referenced question counts as asked once shown.
	 */
	public void checkAndMarkAsReferencedQuestion(IBQuestion question, Survey survey) {
		references.remove(Integer.valueOf(question.getQuestionId()));
	}

	public int handleChapterNavigation(Survey survey, int overviewChapterId, int choiceId, int choiceType) {
		return choiceId;
	}
}
