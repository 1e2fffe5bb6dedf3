/*
 * Manages the iterations of dynamic chapters, kept per chapter id in the result. An iteration is
 * created with the id after the last one, entered by setting the result's dynamic context, and
 * marked complete when navigation leaves it; it can also be deleted with its responses. The
 * overview turns each iteration into a choice, and the action confirmation checks the maximum
 * before adding and the minimum before leaving.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dynamic chapters are asked once per iteration the user adds; their overview (type 102) lists
 * the iterations as choices. Limits: questioning_chapter_min_iterations and
 * questioning_chapter_max_iterations.
 */
public class DynamicChapterBL {

	private final DependencyInjection di;

	public DynamicChapterBL(DependencyInjection di) {
		this.di = di;
	}

	public List<DynamicChapterIteration> getDynamicChapterIterations(int chapterId, IBResult result) {
		// computeIfAbsent stores an empty list on first access, so the returned list belongs to
		// the result itself: adding to it or removing from it changes the result.
		return result.getDynamicIterations().computeIfAbsent(chapterId, id -> new ArrayList<>());
	}

	/**
	 * Marks the running iteration complete when its last element is left forwards.
	 */
	public void updateDynamicChapterIterationState(int command, int chapterId, int currentSurveyElementId) {
		IBResult result = di.model().survey().getResult();
		// Only the running iteration of this chapter is marked, and not while the chapter element
		// itself is current.
		if ((command == 1 || command == 19) && result.getDynamicChapterId() == chapterId && currentSurveyElementId != chapterId) {
			for (DynamicChapterIteration iteration : getDynamicChapterIterations(chapterId, result)) {
				if (iteration.getIterationId() == result.getDynamicIterationId()) {
					iteration.setComplete(true);
				}
			}
		}
	}

	public void clearSurveyElementContext(IBResult result) {
		// -1, -1 is the no-iteration state, which CompareLoopsBL tests through
		// getDynamicChapterId() == -1.
		result.setDynamicContext(-1, -1);
	}

	public ISurveyElement buildDynamicChapterOverview(IBChapter chapter) {
		List<DynamicChapterIteration> iterations = getDynamicChapterIterations(chapter.getChapterId(),
				di.model().survey().getResult());
		List<IChoice> choices = new ArrayList<>();
		for (int i = 0; i < iterations.size(); i++) {
			// Labels count positions from 1 while each choice carries the iteration id, so after
			// deletions 'Name 2' can stand for id 3.
			choices.add(new BChapterChoice(iterations.get(i).getIterationId(), chapter.getChapterId(), 1,
					chapter.getName() + " " + (i + 1)));
		}
		// asOverview must return a Chapter, or the cast throws ClassCastException.
		Chapter overview = (Chapter) di.bl().chapterBL().asOverview(chapter, 102, choices);
		if (StringUtil.isNullOrEmptyString(overview.getTextTemplate())) {
			overview.setText(defaultOverviewText(chapter));
		}
		return overview;
	}

	public void validateMaxDynamicIterations(ISurveyElement chapter, IBResult result) throws MQuestI18nMessageException {
		String max = chapter.getElementProperties().get("questioning_chapter_max_iterations");
		// Refuses once the count reaches the maximum: with max '3' and three iterations it throws.
		// A non-numeric maximum throws NumberFormatException.
		if (max != null && getDynamicChapterIterations(chapter.getSurveyElementId(), result).size() >= Integer.parseInt(max)) {
			throw new MQuestI18nMessageException(i18n("MESSAGE_TYPE_TITLE_WARNING"),
					i18n("DYNAMIC_CHAPTER_MAX_ITERATIONS_REACHED"), 3);
		}
	}

	public DynamicChapterIteration createIterationForDynamicChapter(int chapterId, IBResult result,
			SortedHashtable walkedSubTree, Map<Integer, Chapter> chapters) {
		List<DynamicChapterIteration> iterations = getDynamicChapterIterations(chapterId, result);
		// Ids follow the last iteration, not the count: ids 1 and 3 give 4. After deleting the
		// last of 1, 2 and 3, id 3 is given out again.
		int id = iterations.isEmpty() ? 1 : iterations.get(iterations.size() - 1).getIterationId() + 1;
		// The element ids are the walked subtree's keys in that table's order; deleteIteration
		// uses them to find the iteration's responses.
		DynamicChapterIteration iteration = new DynamicChapterIteration(id, new ArrayList<>(walkedSubTree.keySet()));
		iterations.add(iteration);
		return iteration;
	}

	/**
	 * Enters an iteration: the chapter's elements are answered anew in it.
	 */
	public void setDynamicContext(IBResult result, int chapterId, int iterationId) {
		// Elements inside the chapter are taken out of the result tree first, so they are no
		// longer in the walked tree when the iteration starts.
		result.getResultTree().removeIf(id -> di.bl().sequenceBL().isInside(result.getQuestioningTree(), id, chapterId));
		result.setDynamicContext(chapterId, iterationId);
	}

	/**
	 * Deletes the iteration at the index with its responses; false for an index out of range.
	 */
	public boolean deleteIteration(int chapterId, int index, IBQuestionnaire questionnaire, IBResult result) {
		List<DynamicChapterIteration> iterations = getDynamicChapterIterations(chapterId, result);
		// The index is a list position, not an iteration id.
		if (index < 0 || index >= iterations.size()) {
			return false;
		}
		DynamicChapterIteration iteration = iterations.remove(index);
		for (int id : iteration.getElementIds()) {
			String key = id + "@" + iteration.getIterationId();
			// Removes the element's key and its sub-keys after '/', e.g. 17@2 and 17@2/1, but not
			// 17@21.
			result.getResponses().keySet().removeIf(k -> k.equals(key) || k.startsWith(key + "/"));
		}
		// The whole result is stored once, after all removals.
		di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());
		return true;
	}

	public String defaultOverviewText(IBChapter chapter) {
		return chapter.getName();
	}

	/**
	 * Adding past the maximum (23) is refused; leaving with fewer iterations than the minimum (1)
	 * asks.
	 */
	public BMessage getDynamicChapterActionConfirmation(int direction, ISurveyElement element,
			ISurveyElementResponse response) {
		Survey survey = di.model().survey();
		// Only chapters of type 102 get a confirmation; null means the action goes on.
		if (!(element instanceof IBChapter) || element.getType() != 102) {
			return null;
		}
		// The maximum check runs only for direction 23, and its exception becomes the returned
		// message.
		if (direction == 23) {
			try {
				validateMaxDynamicIterations(element, survey.getResult());
			} catch (MQuestI18nMessageException e) {
				return (BMessage) MessageBuilder.buildMessageFromException(e);
			}
		}
		String min = element.getElementProperties().get("questioning_chapter_min_iterations");
		// The minimum warning comes only for direction 1 with nothing chosen, e.g. a minimum of
		// '2' with one iteration.
		if (direction == 1 && min != null && di.bl().chapterBL().chosen(element, response) == null
				&& getDynamicChapterIterations(element.getSurveyElementId(), survey.getResult()).size() < Integer.parseInt(min)) {
			return MessageBuilder.buildWarningMessage("MESSAGE_TYPE_TITLE_WARNING", "DYNAMIC_CHAPTER_MIN_ITERATIONS",
					di.dao().propertyDao());
		}
		return null;
	}

	private String i18n(String key) {
		return di.dao().propertyDao().getI18NText(key);
	}
}
