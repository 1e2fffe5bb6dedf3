package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;

/**
 * A chapter is paused while it is in the semi-complete list, complete once it was answered to its
 * end (each of its questions answered or passed by its precondition), else new.
 */
public class ChapterStateBL {

	public enum State {
		COMPLETE, PAUSED, NEW
	}

	private final DependencyInjection di;

	public ChapterStateBL(DependencyInjection di) {
		this.di = di;
	}

	public State getState(int chapterId) {
		Survey survey = di.model().survey();
		return getState(chapterId, survey.getQuestionnaire(), survey.getResult());
	}

	public State getState(int chapterId, IBQuestionnaire questionnaire, IBResult result) {
		if (result.getSemicompleteChapterIds().containsKey(chapterId)) {
			return State.PAUSED;
		}
		SortedHashtable tree = result.getQuestioningTree();
		State state = State.NEW;
		for (int id : tree.keySet()) {
			IBQuestion question = questionnaire.getQuestion(id);
			if (question == null || !di.bl().sequenceBL().isInside(tree, id, chapterId)) {
				continue;
			}
			if (result.getResultTree().contains(id)) {
				state = State.COMPLETE;
			} else if (di.bl().conditionBL().isTrue(question.getPrecondition(), questionnaire, result)) {
				return State.NEW;
			}
		}
		return state;
	}
}
