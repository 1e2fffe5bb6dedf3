package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * A choice of a chapter overview. Type 3 selects a navigation branch, 1 an iteration of a dynamic
 * chapter, 2 an incomplete chapter of a validation overview.
 */
public class BChapterChoice implements IChoice {

	private final int choiceId;
	private final int chapterId;
	private final int chapterChoiceType;
	private final String text;

	public BChapterChoice(int choiceId, int chapterId, int chapterChoiceType, String text) {
		this.choiceId = choiceId;
		this.chapterId = chapterId;
		this.chapterChoiceType = chapterChoiceType;
		this.text = text;
	}

	@Override
	public int getChoiceId() {
		return choiceId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public int getChapterChoiceType() {
		return chapterChoiceType;
	}

	@Override
	public String getText() {
		return text;
	}
}
