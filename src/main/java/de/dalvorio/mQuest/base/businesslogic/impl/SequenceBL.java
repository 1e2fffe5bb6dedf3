package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Walks the questioning tree of a result. Showable are questions, overview chapters and dynamic
 * chapters; other chapters only group. The content of an overview is its sub-chapters (branches),
 * entered by choosing them; leaving a branch returns to its overview, leaving an iteration of a
 * dynamic chapter to the dynamic chapter. The result sequence holds the answered element ids in
 * questionnaire order; going back follows it.
 */
public class SequenceBL {

	private final DependencyInjection di;

	public SequenceBL(DependencyInjection di) {
		this.di = di;
	}

	public boolean isInside(SortedHashtable tree, int id, int chapterId) {
		Integer parent = tree.get(id);
		while (parent != null && parent > 0) {
			if (parent == chapterId) {
				return true;
			}
			parent = tree.get(parent);
		}
		return false;
	}

	/**
	 * {chapter, element to return to on leaving it} for the nearest chapter around the element
	 * (or the element itself, when it is a chapter) that is a branch or, not the element itself, a
	 * dynamic chapter; null when there is none.
	 */
	private int[] bound(SortedHashtable tree, IBQuestionnaire questionnaire, int id) {
		Integer element = id;
		while (element != null && element > 0) {
			Chapter chapter = questionnaire.getChapter(element);
			if (chapter != null) {
				if (chapter.isDynamicChapter() && element != id) {
					return new int[] { element, element };
				}
				Chapter parent = questionnaire.getChapter(chapter.getParentId());
				if (parent != null && parent.isChapteroverview()) {
					return new int[] { element, parent.getChapterId() };
				}
			}
			element = tree.get(element);
		}
		return null;
	}

	private static boolean showable(IBQuestionnaire questionnaire, int id) {
		Chapter chapter = questionnaire.getChapter(id);
		return chapter == null || chapter.isChapteroverview() || chapter.isDynamicChapter();
	}

	/**
	 * The next showable element after the given one (after the whole chapter when it is a chapter;
	 * 0 starts at the beginning), or -1 at the end.
	 */
	public int getFollowingShowableElement(int id, IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {
		SortedHashtable tree = result.getQuestioningTree();
		List<Integer> ids = new ArrayList<>(tree.keySet());
		int i = ids.indexOf(id) + 1;
		if (id != 0 && i == 0) {
			return -1;
		}
		while (i < ids.size() && isInside(tree, ids.get(i), id)) {
			i++;
		}
		int[] bound = id == 0 ? null : bound(tree, questionnaire, id);
		for (; i < ids.size(); i++) {
			int next = ids.get(i);
			if (bound != null && !isInside(tree, next, bound[0])) {
				return bound[1];
			}
			if (showable(questionnaire, next)) {
				return next;
			}
		}
		return bound != null ? bound[1] : -1;
	}

	/**
	 * The first showable element inside the chapter, or -1.
	 */
	public int getFirstShowableElementInChapter(int chapterId, IBQuestionnaire questionnaire, IBResult result) {
		SortedHashtable tree = result.getQuestioningTree();
		for (int id : tree.keySet()) {
			if (isInside(tree, id, chapterId) && showable(questionnaire, id)) {
				return id;
			}
		}
		return -1;
	}

	public int getFirstShowableElementInDynamicChapter(int dynChapterId, IBQuestionnaire questionnaire, IBResult result,
			Hashtable pathCache) {
		return getFirstShowableElementInChapter(dynChapterId, questionnaire, result);
	}

	public Integer getNextElementInSurveyTree(int chapterId, Survey survey) {
		return getFirstShowableElementInChapter(chapterId, survey.getQuestionnaire(), survey.getResult());
	}

	/**
	 * The answered element before the given one; -1 when there is none. Going back out of a
	 * branch or an iteration, or into an overview or dynamic chapter from behind, leads to that
	 * chapter.
	 */
	public int getPreviousShowableElementId(int id, IBResult result, IBQuestionnaire questionnaire, Hashtable pathCache) {
		SortedHashtable tree = result.getQuestioningTree();
		List<Integer> ids = new ArrayList<>(tree.keySet());
		int pos = ids.indexOf(id);
		int previous = -1;
		for (int answered : result.getResultTree()) {
			if (ids.indexOf(answered) < pos) {
				previous = answered;
			}
		}
		int[] bound = bound(tree, questionnaire, id);
		if (bound != null && bound[0] != id && (previous == -1 || !isInside(tree, previous, bound[0]))) {
			return bound[1];
		}
		int outside = previous;
		for (Integer parent = tree.get(previous); parent != null && parent > 0; parent = tree.get(parent)) {
			if (!showable(questionnaire, parent) || isInside(tree, id, parent)) {
				continue;
			}
			outside = parent;
		}
		return outside;
	}

	/**
	 * The nearest chapter around the element that is an overview, dynamic or a branch, or -1.
	 */
	public int getFilteredParentIdOfElement(int id, SortedHashtable tree, IBQuestionnaire questionnaire, IBResult result,
			Hashtable pathCache) {
		Integer parent = tree.get(id);
		while (parent != null && parent > 0) {
			Chapter chapter = questionnaire.getChapter(parent);
			Chapter grandParent = questionnaire.getChapter(chapter.getParentId());
			if (chapter.isChapteroverview() || chapter.isDynamicChapter()
					|| grandParent != null && grandParent.isChapteroverview()) {
				return parent;
			}
			parent = tree.get(parent);
		}
		return -1;
	}

	/**
	 * True when the element is the first of the chapter it lies in directly.
	 */
	public boolean isFirstQnInRootOrOverviewChapter(int id, int chapterId, SortedHashtable questioningTree,
			Vector<Integer> resultTree, IBQuestionnaire questionnaire, IBResult result, Hashtable pathCache) {
		for (Map.Entry<Integer, Integer> entry : questioningTree.entrySet()) {
			if (entry.getValue() == chapterId) {
				return entry.getKey() == id;
			}
		}
		return false;
	}

	public void addElementIdToResultSequenceTree(IBQuestionnaire questionnaire, IBResult result, int id, Hashtable pathCache) {
		Vector<Integer> sequence = result.getResultTree();
		if (sequence.contains(id)) {
			return;
		}
		List<Integer> ids = new ArrayList<>(result.getQuestioningTree().keySet());
		int position = ids.indexOf(id);
		int i = 0;
		while (i < sequence.size() && ids.indexOf(sequence.get(i)) < position) {
			i++;
		}
		sequence.add(i, id);
	}

	public void addToResponseSequence(ISurveyElement element) {
		Survey survey = di.model().survey();
		if (element != null && survey != null) {
			addElementIdToResultSequenceTree(survey.getQuestionnaire(), survey.getResult(), element.getSurveyElementId(), null);
		}
	}

	public void removeElementIdFromResultSequenceTree(IBQuestionnaire questionnaire, IBResult result, int id, boolean b) {
		result.getResultTree().remove(Integer.valueOf(id));
	}

	public void removeCompositeQuestionIdFromResultSeqTree(Vector questions, IBResult result, IBQuestionnaire questionnaire) {
		for (Object question : questions) {
			removeElementIdFromResultSequenceTree(questionnaire, result, ((IBQuestion) question).getQuestionId(), false);
		}
	}

	/**
	 * Takes an element whose response was refused out of the sequence, a composite with its
	 * sub-questions.
	 */
	public void removeFromResponseResultTree(IBQuestionnaire questionnaire, IBResult result, ISurveyElement element) {
		if (element instanceof ICompositeQuestion) {
			removeCompositeQuestionIdFromResultSeqTree(((ICompositeQuestion) element).getCompositeQnList(), result, questionnaire);
		}
		removeElementIdFromResultSequenceTree(questionnaire, result, element.getSurveyElementId(), false);
	}

	/**
	 * Takes the elements from the start id up to the given id out of the sequence.
	 */
	public void clearSequenceTreeTillGotoID(int startId, int tillId, IBQuestionnaire questionnaire, IBResult result,
			Hashtable pathCache) {
		List<Integer> ids = new ArrayList<>(result.getQuestioningTree().keySet());
		int from = ids.indexOf(startId);
		int till = ids.indexOf(tillId);
		result.getResultTree().removeIf(id -> ids.indexOf(id) >= from && ids.indexOf(id) <= till);
	}

	public boolean idBelongsToAQuestion(int id, IBResult result, IBQuestionnaire questionnaire) {
		return questionnaire.getQuestion(id) != null;
	}
}
