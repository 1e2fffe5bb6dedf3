/*
 * Models a question element that bundles sub-questions, storing the Vector given at construction
 * and marking itself with type 9. It inherits every question field from BQuestion and adds a list
 * of action events and a compare model, all reached through plain getters and setters. No method
 * here reads, checks or copies the sub-questions.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.Vector;

/**
 * Several questions of one chapter shown as one element (type 9). Its id is that of its first
 * question.
 */
public class BCompositeQuestion extends BQuestion implements ICompositeQuestion {

	private Vector compositeQnList;
	/**
	 * Starts as an empty Vector, so getActionEvents returns a usable list unless setActionEvents
	 * is later given null.
	 */
	private Vector actionEvents = new Vector();
	private CompositeCompareModel compositeCompareModel;

	public BCompositeQuestion(Vector subQuestions) {
		this.compositeQnList = subQuestions;
		this.type = 9;
	}

	public void setChapterid(int chapterId) {
		this.chapterId = chapterId;
	}

	@Override
	public Vector getCompositeQnList() {
		return compositeQnList;
	}

	public void setCompositeQnList(Vector compositeQnList) {
		this.compositeQnList = compositeQnList;
	}

	public Vector getActionEvents() {
		return actionEvents;
	}

	public void setActionEvents(Vector actionEvents) {
		this.actionEvents = actionEvents;
	}

	public CompositeCompareModel getCompositeCompareModel() {
		return compositeCompareModel;
	}

	public void setCompositeCompareModel(CompositeCompareModel compositeCompareModel) {
		this.compositeCompareModel = compositeCompareModel;
	}
}
