/*
 * Marks a survey element as a question without adding any members.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IQuestion extends ISurveyElement {
}
