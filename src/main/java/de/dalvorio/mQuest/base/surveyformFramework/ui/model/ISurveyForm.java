package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * The questions of one chapter shown as one page.
 */
public interface ISurveyForm {

	int getChapterId();

	ISurveyElement[] getElements();
}
