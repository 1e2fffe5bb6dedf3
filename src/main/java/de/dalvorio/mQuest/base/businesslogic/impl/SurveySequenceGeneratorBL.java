/*
 * Builds the parent map that a result's questioning tree holds: element id to the id of its parent
 * chapter. generateQningSequenceTree builds it from the questionnaire when SurveyStartBL creates a
 * result. generateQningSequenceSubTree keeps only those entries of an existing result's tree that
 * sequenceBL reports as inside one dynamic chapter.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;

import java.util.Map;

public class SurveySequenceGeneratorBL {

	private final DependencyInjection di;

	public SurveySequenceGeneratorBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * The questioning tree of a new result: every element with its parent chapter.
	 */
	public SortedHashtable generateQningSequenceTree(IBQuestionnaire questionnaire) {
		SortedHashtable tree = new SortedHashtable();
		// Each id is tried as a chapter first. A chapter maps to its parent chapter id and any
		// other element to the chapter its question belongs to.
		for (int id : questionnaire.getElementIds()) {
			Chapter chapter = questionnaire.getChapter(id);
			tree.put(id, chapter != null ? chapter.getParentId() : questionnaire.getQuestion(id).getChapterId());
		}
		return tree;
	}

	/**
	 * The part of the result's questioning tree inside the dynamic chapter.
	 */
	public SortedHashtable generateQningSequenceSubTree(IBTask task, IBQuestionnaire questionnaire, IBResult result,
			int dynChapterId) {
		SortedHashtable subTree = new SortedHashtable();
		for (Map.Entry<Integer, Integer> entry : result.getQuestioningTree().entrySet()) {
			// Each key is checked against the full tree, not against the sub-tree being built, so
			// membership follows the whole parent chain.
			if (di.bl().sequenceBL().isInside(result.getQuestioningTree(), entry.getKey(), dynChapterId)) {
				subTree.put(entry.getKey(), entry.getValue());
			}
		}
		return subTree;
	}
}
