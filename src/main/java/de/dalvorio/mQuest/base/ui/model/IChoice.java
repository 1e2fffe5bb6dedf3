/*
 * One entry of a survey element's choices: a numeric id and its text.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IChoice {

	int getChoiceId();

	String getText();
}
