/*
 * Holds a chapter id with the elements shown on its page, both set once in the constructor.
 */
package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class SurveyForm implements ISurveyForm {

	private final int chapterId;
	private final ISurveyElement[] elements;

	public SurveyForm(int chapterId, ISurveyElement[] elements) {
		this.chapterId = chapterId;
		// Keeps the caller's array itself, so later edits to it show through getElements.
		this.elements = elements;
	}

	@Override
	public int getChapterId() {
		return chapterId;
	}

	@Override
	public ISurveyElement[] getElements() {
		return elements;
	}
}
