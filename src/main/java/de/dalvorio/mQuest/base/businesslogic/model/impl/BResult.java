/*
 * Collects what is recorded for one questioning run: identifiers, status, timing, language, the
 * order of visited elements, a tree of parent links, chapter validation data and responses stored
 * under string keys. responseKey builds those keys from the element id, the dynamic chapter
 * iteration set by setDynamicContext and the survey context's sub-context id. Responses to the
 * same element therefore stay apart per iteration and sub-context. The dynamic context has to be
 * set before keys are computed for elements inside a repeated chapter.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyContext;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BResult implements IBResult {

	private int persistId;
	private final String questionnaireId;
	private final String correspondingTaskId;
	private final boolean training;
	private final SurveyContext surveyContext;
	/**
	 * Every new result starts with status 1.
	 */
	private int status = 1;
	private int pausedQuestionID;
	private long starttime;
	private long endtime;
	private String language;
	private Vector<Integer> resultSequence = new Vector<>();
	private SortedHashtable questioningTree = new SortedHashtable();
	private final Hashtable<Integer, Integer> semicompleteChapterIds = new Hashtable<>();
	private final BChapterValidation chapterValidation = new BChapterValidation();
	private final Map<String, BResponse> responses = new HashMap<>();
	private final Map<Integer, List<DynamicChapterIteration>> dynamicIterations = new HashMap<>();
	/**
	 * -1 means no dynamic chapter is active. The walk in responseKey then never stops on it, so no
	 * iteration suffix is added.
	 */
	private int dynamicChapterId = -1;
	private int dynamicIterationId = -1;

	public BResult(String questionnaireId, String taskId, String context, String language, boolean training) {
		this.questionnaireId = questionnaireId;
		this.correspondingTaskId = taskId;
		this.surveyContext = new SurveyContext(context);
		this.language = language;
		this.training = training;
	}

	@Override
	public int getPersistId() {
		return persistId;
	}

	@Override
	public void setPersistId(int persistId) {
		this.persistId = persistId;
	}

	@Override
	public String getQuestionnaireId() {
		return questionnaireId;
	}

	@Override
	public String getCorrespondingTaskId() {
		return correspondingTaskId;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int getPausedQuestionID() {
		return pausedQuestionID;
	}

	@Override
	public void setPausedQuestionID(int id) {
		this.pausedQuestionID = id;
	}

	@Override
	public long getStarttime() {
		return starttime;
	}

	@Override
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	@Override
	public long getEndtime() {
		return endtime;
	}

	@Override
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public boolean isTraining() {
		return training;
	}

	@Override
	public SurveyContext getSurveyContext() {
		return surveyContext;
	}

	@Override
	public Vector<Integer> getResultTree() {
		return resultSequence;
	}

	@Override
	public void setResultSequence(Vector<Integer> sequence) {
		// Null is replaced by an empty Vector, so getResultTree never returns null.
		this.resultSequence = sequence == null ? new Vector<>() : sequence;
	}

	@Override
	public SortedHashtable getQuestioningTree() {
		return questioningTree;
	}

	@Override
	public void setQuestioningTree(SortedHashtable tree) {
		this.questioningTree = tree;
	}

	@Override
	public Hashtable<Integer, Integer> getSemicompleteChapterIds() {
		return semicompleteChapterIds;
	}

	@Override
	public BChapterValidation getChapterValidation() {
		return chapterValidation;
	}

	@Override
	public Map<String, BResponse> getResponses() {
		return responses;
	}

	@Override
	public String responseKey(int elementId) {
		// Climbs the parent links starting from the element's parent, not the element itself. The
		// loop stops at a missing link, at a non-positive id or at the active dynamic chapter.
		Integer parent = questioningTree.get(elementId);
		while (parent != null && parent > 0 && parent != dynamicChapterId) {
			parent = questioningTree.get(parent);
		}
		// Only stopping at the dynamic chapter leaves a positive parent, which marks the element
		// as lying inside the current iteration.
		boolean inIteration = parent != null && parent > 0;
		// Example: element 12 under dynamic chapter 4, with iteration 2 and sub-context 3, gives
		// "12@2/3". The same element outside that chapter with sub-context 0 gives just "12".
		return elementId + (inIteration ? "@" + dynamicIterationId : "")
				+ (surveyContext.getSubContextId() != 0 ? "/" + surveyContext.getSubContextId() : "");
	}

	@Override
	public Map<Integer, List<DynamicChapterIteration>> getDynamicIterations() {
		return dynamicIterations;
	}

	@Override
	public int getDynamicChapterId() {
		return dynamicChapterId;
	}

	@Override
	public int getDynamicIterationId() {
		return dynamicIterationId;
	}

	@Override
	public void setDynamicContext(int chapterId, int iterationId) {
		// responseKey reads both values together; setting chapterId to -1 makes it add no
		// iteration suffix.
		this.dynamicChapterId = chapterId;
		this.dynamicIterationId = iterationId;
	}
}
