package de.dalvorio.mQuest.base.ui.model;

import java.util.Vector;

/**
 * Several questions shown as one element; the list holds IBQuestions.
 */
public interface ICompositeQuestion extends ISurveyElement {

	Vector getCompositeQnList();
}
