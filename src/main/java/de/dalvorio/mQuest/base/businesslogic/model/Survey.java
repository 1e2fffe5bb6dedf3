/*
 * Wraps one questioning state. Result, questionnaire, id, current element and path cache are read
 * through to the state on each call, so a replaced result is seen at once. The inspection and
 * adaption contexts, the navigation trail id and the task live only in this object. applyStateFrom
 * carries them over from another Survey.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

/**
 * The running survey of a questioning state, with its transient navigation contexts.
 */
public class Survey {

	/**
	 * Looking at answered elements of a chapter without changing them.
	 */
	public static class Inspection {

		public enum Trigger {
			on_fast_navigation, on_enter_complete_chapter, on_request
		}

		public Trigger trigger;
		/**
		 * -1 means no chapter is being inspected.
		 */
		public int chapterId = -1;

		public void reset() {
			trigger = null;
			chapterId = -1;
		}
	}

	/**
	 * Changing the answers of an inspected element.
	 */
	public static class Adaption {

		public boolean active;
		public int elementId = -1;

		public void reset() {
			active = false;
			elementId = -1;
		}
	}

	private final IQuestioningState state;
	private Inspection inspection = new Inspection();
	private Adaption adaption = new Adaption();
	private int navigationTrailElementId = -1;
	private IBTask task;

	public Survey(IQuestioningState state) {
		this.state = state;
	}

	public IBResult getResult() {
		return state.getBResult();
	}

	public IBQuestionnaire getQuestionnaire() {
		return state.getBQuestionnaire();
	}

	public long getSurveyId() {
		return state.getId();
	}

	public Survey state() {
		return this;
	}

	public ISurveyElement currentSurveyElement() {
		return state.getCurrentSurveyElement();
	}

	public Hashtable pathCache() {
		return state.getPathCache();
	}

	/**
	 * An inspection counts only while it has a trigger and no adaption is active; an active
	 * adaption hides a running inspection.
	 */
	public boolean runsInspection() {
		return inspection.trigger != null && !adaption.active;
	}

	public Inspection getInspectionContext() {
		return inspection;
	}

	public Adaption getAdaptionContext() {
		return adaption;
	}

	public int getNavigationTrailElementId() {
		return navigationTrailElementId;
	}

	public void setNavigationTrailElementId(int id) {
		this.navigationTrailElementId = id;
	}

	public IBTask getTask() {
		return task;
	}

	public void setTask(IBTask task) {
		this.task = task;
	}

	/**
	 * Takes over the transient contexts of another survey of the same questioning.
	 */
	public void applyStateFrom(Survey other) {
		// The context objects are shared, not copied, so later changes made through either survey
		// show in both.
		inspection = other.inspection;
		adaption = other.adaption;
		navigationTrailElementId = other.navigationTrailElementId;
		task = other.task;
	}
}
