/*
 * Drives read-only inspection of chapters and dynamic iterations, and the adaption mode that makes
 * one element editable; both are kept as contexts on the Survey. The inspect methods set the
 * inspection context, and the dynamic context where needed, then retrieve the first showable
 * element. The autoEnd methods reset a context once navigation leaves its chapter or element, and
 * endInspection resets both and shows the paused element again.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.List;
import java.util.Vector;

/**
 * Inspection shows the answers of a chapter without changing them; adaption makes the inspected
 * element changeable. Both end once navigation leaves them.
 */
public class InspectionBL {

	private final DependencyInjection di;

	public InspectionBL(DependencyInjection di) {
		this.di = di;
	}

	private Survey survey() {
		return di.model().survey();
	}

	/**
	 * Next and previous become inspect next (33) and previous (34) during inspection.
	 */
	public int mapCommandForInspection(int msg) {
		if (!survey().runsInspection()) {
			return msg;
		}
		// Only next (1) and previous (2) are mapped; every other command passes through unchanged.
		return msg == 1 ? 33 : msg == 2 ? 34 : msg;
	}

	public void autoEndAdaption(ISurveyElement next) {
		Survey.Adaption adaption = survey().getAdaptionContext();
		// Any move to another element ends adaption; next must not be null.
		if (adaption.active && next.getSurveyElementId() != adaption.elementId) {
			adaption.reset();
		}
	}

	public void autoEndInspection(int nextElementId) {
		Survey survey = survey();
		Survey.Inspection inspection = survey.getInspectionContext();
		// Inspection ends only when a trigger and a positive chapter id are set and the next
		// element is neither the chapter nor inside it. While inspecting chapter 5, moving to its
		// element 7 keeps the inspection, and moving to an element outside the chapter resets it.
		if (inspection.trigger != null && inspection.chapterId > 0 && nextElementId != inspection.chapterId
				&& !di.bl().sequenceBL().isInside(survey.getResult().getQuestioningTree(), nextElementId, inspection.chapterId)) {
			inspection.reset();
		}
	}

	public void initInspection(int chapterId, Survey survey, Survey.Inspection.Trigger trigger) {
		survey.getInspectionContext().trigger = trigger;
		survey.getInspectionContext().chapterId = chapterId;
	}

	public Integer getNextElementIn(int chapterId) {
		return di.bl().sequenceBL().getNextElementInSurveyTree(chapterId, survey());
	}

	/**
	 * A chapter with questioning_chapter_adapt_on_navigation is changeable at once when fast
	 * navigation inspects it.
	 */
	public void enterAdaptionOnFastNavigation(IBChapter chapter, Integer targetId) {
		Survey survey = survey();
		// Does nothing without a target or outside inspection; the chapter property defaults to
		// false.
		if (targetId != null && survey.runsInspection()
				&& ElementPropertiesReader.getBoolValue(chapter, "questioning_chapter_adapt_on_navigation", false)) {
			enterAdaptionOn(targetId, survey);
		}
	}

	public void enterAdaptionOn(int elementId, Survey survey) {
		survey.getAdaptionContext().active = true;
		survey.getAdaptionContext().elementId = elementId;
	}

	/**
	 * Ends inspection and adaption; the questioning goes on at the element it was paused at.
	 */
	public ISurveyElement endInspection() {
		Survey survey = survey();
		// Both contexts are reset before the paused element is retrieved, so it is retrieved with
		// no inspection or adaption set.
		survey.getInspectionContext().reset();
		survey.getAdaptionContext().reset();
		return show(survey.getResult().getPausedQuestionID(), survey);
	}

	/**
	 * The element as current element of the questioning, or null.
	 */
	private ISurveyElement show(int id, Survey survey) {
		try {
			IQuestioningState state = di.bl().qningStateBL().getQningState(survey.getSurveyId());
			ISurveyElement element = new RetrieveElementBL(di).retrieveElementOnInspection(id, 1, survey);
			// A null element is returned as is and is not made current.
			if (element != null) {
				state.setCurrentSurveyElement(element);
				di.bl().prepareElementBL().prepareSurveyElementToShow(element, 1);
			}
			return element;
		} catch (MQuestBusinessException e) {
			return null;
		}
	}

	private ISurveyElement inspect(Chapter chapter, Survey survey) {
		initInspection(chapter.getChapterId(), survey, Survey.Inspection.Trigger.on_request);
		// Unlike show, the element is only retrieved here; it is not set as current or prepared.
		return new RetrieveElementBL(di).retrieveElementOnInspection(
				di.bl().sequenceBL().getFirstShowableElementInChapter(chapter.getChapterId(), survey.getQuestionnaire(),
						survey.getResult()), 1, survey);
	}

	/**
	 * Inspects the first chapter whose property has the value; null when there is none.
	 */
	public ISurveyElement inspectChapter(String property, String value) {
		Survey survey = survey();
		// 'First' follows the iteration order of getChapters().values(). A null value never
		// matches, so the method then returns null.
		for (Chapter chapter : survey.getQuestionnaire().getChapters().values()) {
			if (value != null && value.equals(chapter.getElementProperties().get(property))) {
				return inspect(chapter, survey);
			}
		}
		return null;
	}

	private Chapter dynamicChapter(String varname, Survey survey) {
		for (Chapter chapter : survey.getQuestionnaire().getChapters().values()) {
			if (chapter.isDynamicChapter() && varname != null && varname.equals(chapter.getVarname())) {
				return chapter;
			}
		}
		return null;
	}

	private ISurveyElement inspectIteration(Chapter chapter, DynamicChapterIteration iteration, Survey survey) {
		// The iteration becomes the result's dynamic context before its chapter is inspected.
		survey.getResult().setDynamicContext(chapter.getChapterId(), iteration.getIterationId());
		return inspect(chapter, survey);
	}

	/**
	 * Inspects the iteration in which the question with the property was answered with the value.
	 */
	public ISurveyElement inspectDynamicPreset(String chapterVarName, String property, String value) {
		Survey survey = survey();
		Chapter chapter = dynamicChapter(chapterVarName, survey);
		if (chapter == null) {
			return null;
		}
		IBResult result = survey.getResult();
		for (DynamicChapterIteration iteration : di.bl().dynamicChapterBL().getDynamicChapterIterations(chapter.getChapterId(), result)) {
			for (int id : iteration.getElementIds()) {
				IBQuestion question = survey.getQuestionnaire().getQuestion(id);
				BResponse response = result.getResponses().get(id + "@" + iteration.getIterationId());
				if (question != null && question.getElementProperties().containsKey(property) && response != null
						&& value.equals(response.getResponseText())) {
					return inspectIteration(chapter, iteration, survey);
				}
			}
		}
		return null;
	}

	public ISurveyElement inspectDynamicIteration(String chapterVarName, int iterationIndex) {
		Survey survey = survey();
		Chapter chapter = dynamicChapter(chapterVarName, survey);
		if (chapter == null) {
			return null;
		}
		List<DynamicChapterIteration> iterations = di.bl().dynamicChapterBL().getDynamicChapterIterations(
				chapter.getChapterId(), survey.getResult());
		// The index is a list position, not an iteration id; an index out of range gives null.
		return iterationIndex < 0 || iterationIndex >= iterations.size() ? null
				: inspectIteration(chapter, iterations.get(iterationIndex), survey);
	}

	public int getElementAfterComposite(ISurveyElement composite) {
		Survey survey = survey();
		Vector questions = ((ICompositeQuestion) composite).getCompositeQnList();
		// The composite must be an ICompositeQuestion with at least one question; the element
		// after it is found from its last question.
		IBQuestion last = (IBQuestion) questions.get(questions.size() - 1);
		return di.bl().compositeBL().getIdOfFirstElementAfterTheComposite(survey, last.getQuestionId(), last.getChapterId());
	}

	public int getElementBefore(int elementId) {
		Survey survey = survey();
		int previous = di.bl().sequenceBL().getPreviousShowableElementId(elementId, survey.getResult(),
				survey.getQuestionnaire(), null);
		// With no previous showable element (-1), the element's own id is returned.
		return previous == -1 ? elementId : previous;
	}
}
