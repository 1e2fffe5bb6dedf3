package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * The chapter validation of a result: the overview chapter being validated (-1 for none), the
 * chapter reworked from its validation overview and the element that follows the validation.
 */
public class BChapterValidation {

	private int currentValidatedChpId = -1;
	private int curReworkedChapter = -1;
	private int nextIdAfterValidation = -1;

	public BChapterValidation getActiveValidation() {
		return this;
	}

	public void start(int validatedChpId, int nextIdAfterValidation) {
		this.currentValidatedChpId = validatedChpId;
		this.nextIdAfterValidation = nextIdAfterValidation;
		this.curReworkedChapter = -1;
	}

	public int getCurrentValidatedChpId() {
		return currentValidatedChpId;
	}

	public int getCurReworkedChapter() {
		return curReworkedChapter;
	}

	public void setCurReworkedChapter(int chapterId) {
		this.curReworkedChapter = chapterId;
	}

	public int getNextIdAfterValidation() {
		return nextIdAfterValidation;
	}
}
