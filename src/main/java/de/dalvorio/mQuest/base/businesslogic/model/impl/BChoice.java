/*
 * Holds one selectable answer option as an immutable pair of id and display text, both fixed at
 * construction.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IChoice;

public class BChoice implements IChoice {

	private final int choiceId;
	private final String text;

	public BChoice(int choiceId, String text) {
		this.choiceId = choiceId;
		this.text = text;
	}

	@Override
	public int getChoiceId() {
		return choiceId;
	}

	@Override
	public String getText() {
		return text;
	}
}
