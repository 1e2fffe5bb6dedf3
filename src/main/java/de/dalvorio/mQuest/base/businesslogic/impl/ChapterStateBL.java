package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

/**
 * A chapter is paused while it is in the semi-complete list, complete once an element in it was
 * answered, else new.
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
		return getState(chapterId, di.model().survey().getResult());
	}

	public State getState(int chapterId, IBResult result) {
		if (result.getSemicompleteChapterIds().containsKey(chapterId)) {
			return State.PAUSED;
		}
		for (int id : result.getResultTree()) {
			if (di.bl().sequenceBL().isInside(result.getQuestioningTree(), id, chapterId)) {
				return State.COMPLETE;
			}
		}
		return State.NEW;
	}
}
