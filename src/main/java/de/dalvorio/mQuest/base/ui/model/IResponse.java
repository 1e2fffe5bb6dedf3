/*
 * A survey element's answer held as text that can be read and replaced.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IResponse extends ISurveyElementResponse {

	String getResponseText();

	void setResponseText(String text);
}
