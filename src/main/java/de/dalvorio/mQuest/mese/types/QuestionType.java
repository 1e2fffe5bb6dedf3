/*
 * Sorts survey elements into categories: no element gives OTHER, a chapter gives CHAPTER, element
 * type 9 gives COMPOSITE, anything else QUESTION.
 */
package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class QuestionType {

	public enum Category {
		QUESTION, COMPOSITE, CHAPTER, OTHER
	}

	/**
	 * OTHER for no element.
	 */
	public static Category getCategory(ISurveyElement element) {
		if (element == null) {
			return Category.OTHER;
		}
		// Checked before the type, so a chapter never counts as a composite or question, whatever
		// type it reports.
		if (element instanceof IBChapter) {
			return Category.CHAPTER;
		}
		return element.getType() == 9 ? Category.COMPOSITE : Category.QUESTION;
	}

	public static boolean isSurveyElementOfTypeQuestion(ISurveyElement element) {
		return getCategory(element) == Category.QUESTION;
	}
}
