/*
 * Declares read access to a chapter plus two setters that let callers replace its choices and
 * displayed text.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public interface IBChapter extends ISurveyElement {

	int getChapterId();

	int getParentId();

	String getName();

	boolean isChapteroverview();

	boolean isDynamicChapter();

	void setChoices(IChoice[] choices);

	void setText(String text);
}
