/*
 * The base of element answers, tying each answer to its survey element by id.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface ISurveyElementResponse {

	int getSurveyElementId();
}
