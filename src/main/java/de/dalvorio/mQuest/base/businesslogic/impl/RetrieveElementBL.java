package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;
import java.util.List;

/**
 * This class encapsulates the logic to retrieve survey elements. At each
 * transition from one element to another this BL must be invoked. As input it
 * gets the element to retrieve and as output it returns the element being
 * retrieved.
 */
public class RetrieveElementBL {

	private final DependencyInjection di;

	public RetrieveElementBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Retrieves a string from the property dao
	 * 
	 * @param key
	 *            - i18n key
	 * @return the String corresponding to i18n key
	 */
	private String i18n(String key) {
		return di.dao().propertyDao().getI18NText(key);
	}

	/**
	 * Retrieves the next element in the survey. The following elements can be
	 * retrieved. <br>
	 * <br>
	 * <ul>
	 * <li>a question. More than one question may have to be retrieved, if
	 * questions have to be skipped due to preconditions</li>
	 * <li>a single question, honoring multi-channel commands</li>
	 * <li>a chapter overview IBChapter question</li>
	 * <li>a dynamic chapter overview</li>
	 * <li>a composite question</li>
	 * <li>a chapter validation overview</li>
	 * <li>the end of the survey, null is returned.</li>
	 * </ul>
	 * 
	 * @param command
	 *            on chapter
	 * @param element
	 *            the current survey element being retrieved (needed mainly for
	 *            the quick test)
	 * @param id
	 *            of the next survey element being retrieved. -1 means the
	 *            survey is supposed to end now
	 * @param state
	 *            the state of questioning to be dealt with
	 * @return the element or null in case no more questions exist (survey end).
	 * @throws MQuestBusinessException
	 *             in case something went wrong while building the next element
	 */
	public ISurveyElement retrieveNextSurveyElement(int command, ISurveyElement element, int id, IQuestioningState state) throws MQuestBusinessException {
		Survey survey = di.model().survey();
		if (survey == null) {
			return null;
		}
		if (survey.runsInspection()) {
			// Inspection mode does not use the questioning state. The id is handed over directly
			// as the element to show.
			return retrieveElementOnInspection(id, command, survey);
		}
		int elementId;
		if (element != null) {
			elementId = element.getSurveyElementId();
		} else {
			elementId = -1;
		}
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		Hashtable hashFilteredPaths = survey.state().pathCache();
		IBQuestion nextQuestion = null;
		// While this flag is set, no navigation happens. nextQuestion stays null and control goes
		// straight to the end or validation handling below.
		if (!state.isValidateOverviewChapterLeft()) {
			if (command == 2) { // previous
				IBChapter chapter = questionnaire.getChapter(id);
				if (chapter != null && chapter.isChapteroverview()) {
					return retrieveChapterOverviewOnPrevious(elementId, id, survey, chapter);
				} else if (chapter != null && chapter.isDynamicChapter()) {
					return retrieveDynamicChapterOverview(chapter, elementId, command, survey);
				} else { // question
					nextQuestion = retrieveQuestionOnPrevious(id, questionnaire, result);
				}
			} else { // next
				int wanted;
				// Each pass resolves one id. A pass either returns an element, breaks with a
				// settled question or id, or loops again with a new id after a skip, an implicit
				// chapter link or a new dynamic iteration.
				while (true) {
					// A zero or negative id ends the loop at once. A negative id later clears
					// nextQuestion. A zero id leaves nextQuestion as an earlier pass set it, which
					// on the first pass is null.
					if (id <= 0) {
						wanted = id;
						break;
					}
					IBChapter chapter = questionnaire.getChapter(id);
					if (chapter != null && chapter.isChapteroverview()) {
						// the chapter ID is a chapter overview in new format
						IBChapter overviewChapter = retrieveChapterOverview(survey, command, state.getCurrentSurveyElement(), id, chapter);
						// Both ids point at the overview before any implicit link is followed. A
						// later continue then starts from the overview.
						state.setCurrentSurveyElementId(overviewChapter.getChapterId());
						state.setNextSurveyElementId(overviewChapter.getChapterId());
						if (ElementPropertiesReader.isFastChapterNavigationEnabled(chapter)) {
							// The implicit link from the overview to a chapter is followed only
							// for commands 1 and 19. Any other command shows the overview.
							if (command != 1 && command != 19) {
								return overviewChapter;
							}
							// implicit link from overview to chapter
							id = handleImplicitSelectNextNavigationBranchOn(overviewChapter, elementId, survey);
							// Integer.MIN_VALUE means no implicit branch was taken. The overview
							// is then shown, as it is without fast navigation.
							if (id != Integer.MIN_VALUE) {
								// An implicit link to a chapter means the validation overview has
								// been left behind, so the flag is cleared before the linked id is
								// resolved.
								state.setValidateOverviewChapterLeft(false);
								continue; // again on id > 0
							}
						}
						return overviewChapter;
					}
					if (chapter != null && chapter.isDynamicChapter()) { // is dynamic chapter?
						ISurveyElement dynamicOverview = retrieveDynamicChapterOverview(chapter, elementId, command, survey);
						// The state records the dynamic overview before a possible skip, so a
						// skipped overview is still the current element.
						state.setCurrentSurveyElement(dynamicOverview);
						state.setCurrentSurveyElementId(dynamicOverview.getSurveyElementId());
						state.setNextSurveyElementId(dynamicOverview.getSurveyElementId());
						List<DynamicChapterIteration> ls = di.bl().dynamicChapterBL()
						                                          .getDynamicChapterIterations(
						                                                  chapter.getSurveyElementId(), result);
						// The first overview is skipped only when the iteration list exists and is
						// empty, the chapter property is enabled, and the command is neither 30
						// nor 43. A null list always shows the overview.
						if (ls != null && ls.size() == 0 // no iteration present
								&& ElementPropertiesReader.isSkipFirstDynChapterViewAndStartFirstIterationEnabled(chapter) // TODO what if a nested dynchapter ?
								&& command != 30 && command != 43) { 
							// add dyn element id to sequence tree for consistency - to be checked
							di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result, dynamicOverview.getSurveyElementId(), hashFilteredPaths);
							
							// The id becomes the first showable element of the new iteration. It
							// is also stored as the next id, and the loop resolves it like any
							// other id.
							id = handleAddDynamicChapterIterationOn(dynamicOverview);
							state.setNextSurveyElementId(id);
							continue;
						}
						return dynamicOverview;
					}
					// question
					nextQuestion = di.dao().questionnaireDao().getQuestion(id, questionnaire);
					// An id that names neither a chapter nor a question stops navigation with a
					// localized error.
					if (nextQuestion == null) {
						throw new MQuestBusinessException(i18n("QUESTIONING_QUESTION_ID_ERROR_TITLE"), i18n("QUESTIONING_QUESTION_ID_ERROR_MSG"));
					}
					ConditionBL conditionBL = di.bl().conditionBL();
					AclBL aclBL = di.bl().aclBL();
					wanted = id;
					// After this call, id holds the element the preconditions allow next. When it
					// equals wanted, the requested question may be shown.
					id = conditionBL.checkPreConditions(nextQuestion, result, questionnaire, hashFilteredPaths, aclBL);
					if (di.bl().quickTestBL().isQuickTestActive() && di.bl().quickTestBL().isValidNextCmd(command)) {
						// it may happen that we have to jump to the
						// next question (in a different chapter).
						// Therefore we need
						// to determine its chapter, and to check
						// whether we're complete with the chapter of
						// the current question and move on.
						nextQuestion = di.bl().quickTestBL().handleQuickTestOnNext(survey, nextQuestion, wanted, id);
						// The quick test may replace the target, so the comparison below uses the
						// quick test's own next id instead of the requested one.
						wanted = di.bl().quickTestBL().getNextQuestionID();
					}
					// The preconditions or the quick test moved on to another id, so the loop
					// tries that id. Only a question whose id comes back unchanged is kept.
					if (wanted != id) {
						continue;
					}
					// The predecessor is recorded only once the loop has settled on a question, so
					// skipped questions never become jump targets.
					if (di.bl().quickTestBL().isQuickTestActive()
							&& di.bl().quickTestBL().isValidNextCmd(command)) { 
						// set the predecessor
						// for the question
						// to be jumped to
						// (needed for nav to
						// previous and the
						// quick test)
						di.bl().quickTestBL().setPredecessor(state.getCurrentSurveyElement(),
								nextQuestion.getQuestionId(),
								questionnaire, result);
					}
					break;
				}
				// A negative target means the survey should end. Any question left from an earlier
				// pass must not be returned.
				if (wanted < 0) { 
					nextQuestion = null;
				}
			}
		}

		// check whether the survey has ended (only in case of no more questions
		// to display)
		if (nextQuestion == null) { // end of questioning or validation
									// overviews
			if (state.getStatus() != 4) { 
				boolean validateOverviewChapterLeft = state.isValidateOverviewChapterLeft();
				int nextSurveyElementId = state.getNextSurveyElementId();
				int currentSurveyElementId = state.getCurrentSurveyElementId();

				ISurveyElement validationOverview = di.bl().surveyEndBL().finishQuestioningOrRetrieveChapterValidation(
						validateOverviewChapterLeft, currentSurveyElementId,
						nextSurveyElementId, survey);// returns null or chapter overview

				if (validationOverview != null) {
					state.setStatus(1);
					return validationOverview;
				}
				state.setStatus(4);
			}
		} else { // end of survey not reached
			if (di.bl().quickTestBL().isQuickTestActive()) {
				di.bl().quickTestBL().checkAndMarkAsReferencedQuestion(nextQuestion, survey);
			}

			// A composite question is replaced by the built composite element, using the same
			// command and path cache.
			if (di.bl().chapterBL().isCompositeQuestion(questionnaire, nextQuestion)) { // composite
																						// question
				nextQuestion = di.bl().compositeBL().buildCompositeQuestion(command,
						questionnaire, nextQuestion, result,
						hashFilteredPaths);
			}
		}
		return nextQuestion;
	}

	/**
	 * Either builds an IBChapter overview or switches to validation phase to retrieve
	 * the chapter validation overview.
	 * 
	 * @param survey
	 * @param command
	 *            in case of previous,
	 *            QUESTIONING_GET_PREVIOUS_SURVEY_ELEMENT_ACTION and
	 *            QUESTIONING_GET_NEXT_SURVEY_ELEMENT_ACTION,
	 *            QUESTIONING_ENTER_EXIT_CODE_ACTION
	 * @param currentElement
	 * @param id
	 *            chapter overview id - needed to identify the originally
	 *            intended view (the one we should (re)join in case we skipped
	 *            forward to previous question from a current validation chapter)
	 * @param chapter
	 * @return a chapter overview or one from the validation phase. null if no
	 *         chapter was built.
	 */
	private IBChapter retrieveChapterOverview(Survey survey, int command, ISurveyElement currentElement, int id, IBChapter chapter) {
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		Hashtable hashFilteredPaths = survey.state().pathCache();
		IBChapter nextChapter_or_validationChapter = null;

		// With no current element, -1 is used as its id for the parent lookups.
		int currentElementId = currentElement != null ? currentElement.getSurveyElementId() : -1;

		if (command == 1 || command == 19) {
			// in case we clicked next and achieved to go forward on a valid
			// question
			// we ought to remove the chapter overview from the semi-complete
			// list
			// (only in case of quickTest or other specific changes to the
			// response sequence tree),
			// to make its icon disappear
			int parentIdOfQuestion = di.bl().sequenceBL().getFilteredParentIdOfElement(currentElementId,
					result.getQuestioningTree(), questionnaire, result,
					hashFilteredPaths);
			int parentIdOfParentIdOfQuestion = di.bl().sequenceBL().getFilteredParentIdOfElement(parentIdOfQuestion,
					result.getQuestioningTree(), questionnaire, result,
					hashFilteredPaths);
			// The grandparent of the current element equals this overview, so the element's parent
			// chapter belongs directly to it. That chapter is taken out of the semi-complete set.
			if (parentIdOfParentIdOfQuestion == id) {
				// no longer considered semi-complete
				result.getSemicompleteChapterIds().remove(parentIdOfQuestion);
				// potentially again incomplete!
			}
		}

		// set the chapter overview as predecessor for a possible quick test
		if (di.bl().chapterBL().showOverviewInRespectToValidation(id, questionnaire, result)) { // forward
																								// ok
																								// to
																								// current
																								// chapter
			if (di.bl().quickTestBL().isQuickTestActive()) {
				di.bl().quickTestBL().setPredecessor(currentElement,
						chapter.getChapterId(), questionnaire, result);
			}
			nextChapter_or_validationChapter = di.bl().chapterBL().buildChapterQuestion(chapter, hashFilteredPaths);

		} else { // we need to give evidence that we had proceeded in
					// validation phase earlier, thus we show our validation
					// state
			nextChapter_or_validationChapter = getValidationOverviewAgain(questionnaire, result);
		}
		return nextChapter_or_validationChapter;
	}

	/**
	 * Either builds an IBChapter overview or switches to validation phase to retrieve
	 * the chapter validation overview.
	 * 
	 * @param elementId
	 *            of the current survey element to be removed from the response
	 *            sequence tree in case of previous navigation
	 * @param id
	 *            of a chapter
	 * @param survey
	 * @param chapter
	 *            to show the overview of in case the normal questioning flow
	 *            goes back to it
	 * @return a chapter overview or one from the validation phase. null if no
	 *         chapter was built.
	 */
	private ISurveyElement retrieveChapterOverviewOnPrevious(int elementId,
			int id, Survey survey, IBChapter chapter) {
		ISurveyElement nextChapter_or_validationChapter;
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		if (di.bl().chapterBL().showOverviewInRespectToValidation(id, questionnaire, result)) { // backward ok to current chapter
			// the current question (not yet modified !) needs to be removed
			// and returned
			// from the response sequence tree
			di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, elementId, false);
			nextChapter_or_validationChapter = di.bl().chapterBL().buildChapterQuestion(chapter, survey.state().pathCache());

		} else { // we need to return to the validation overview
			nextChapter_or_validationChapter = getValidationOverviewAgain(questionnaire, result);
		}
		return nextChapter_or_validationChapter;
	}

	/**
	 * Builds a chapter validation overview the same way it would have been built
	 * in case of QUESTIONING_GET_NEXT_SURVEY_ELEMENT_ACTION
	 * 
	 * @param questionnaire
	 * @param result
	 * @return a chapter validation overview
	 */
	private IBChapter getValidationOverviewAgain(IBQuestionnaire questionnaire, IBResult result) {
		BChapterValidation chapterValidation = result.getChapterValidation();
		int currentValidatedChpId = chapterValidation.getActiveValidation().getCurrentValidatedChpId();
		// No chapter is marked as being reworked when the validation overview is shown again.
		chapterValidation.getActiveValidation().setCurReworkedChapter(-1);
		IBChapter[][] validationHints = di.bl().chapterBL().getIncompleteChaptersOfChapter(
				result, questionnaire, currentValidatedChpId);
		return di.bl().chapterBL().buildChapterValidationQuestion(
				chapterValidation	.getActiveValidation()
									.getNextIdAfterValidation(),
				currentValidatedChpId, validationHints, result, questionnaire);
	}

	/**
	 * Builds the dynamic chapter overview for a dynamic chapter.
	 * @param oChapter
	 * @param currentSurveyElementId
	 * @param command
	 * @param survey
	 * @return the dynamic chapter overview in case no explicit start/next/add
	 *         iteration action is performed.
	 */
	private ISurveyElement retrieveDynamicChapterOverview(IBChapter oChapter,
			int currentSurveyElementId, int command, Survey survey) {
		// was a command also on dynamic chapter?
		di.bl().dynamicChapterBL().updateDynamicChapterIterationState(command, oChapter.getChapterId(),
				currentSurveyElementId);
		// reset the dynamic context in the result element even in case of next
		// and previous to continue
		di.bl().dynamicChapterBL().clearSurveyElementContext(survey.getResult());
		// The overview is built only after the iteration state has been updated and the result's
		// context cleared, on next and previous alike.
		return di.bl().dynamicChapterBL()
				.buildDynamicChapterOverview(oChapter);
	}

	/**
	 * Retrieves a question from a specific survey questionnaire considering
	 * also the specific context of the questioning service.
	 * 
	 * @param questionId
	 * @param questionnaire
	 * @param result
	 * @return the question with the specified ID
	 */
	private IBQuestion retrieveQuestionOnPrevious(int questionId,
			IBQuestionnaire questionnaire, IBResult result) {
		IBQuestion nextQuestion = di.dao().questionnaireDao().getQuestion(questionId, questionnaire);
		// maintain the response sequence tree
		if (questionId >= 0) {
			// only update the response sequence tree in case we do not remain
			// with a comp element in we-view
			Chapter containingChapter = questionnaire.getChapter(nextQuestion.getChapterId());
			if (containingChapter == null) {
				di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, questionId, false);
			} else if (!di.bl().chapterBL().isSmartClientComposite(containingChapter)) {
				di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, questionId, false);
			}
		}
		return nextQuestion;
	}

	/**
	 * Checks whether quick navigation is possible from the specified chapter
	 * overview. If so, this method returns the choice ID which is associated
	 * with the 'next chapter' button from the overview.
	 * 
	 * @param overview
	 *            for which the click on 'next chapter' button should be mapped
	 *            to navigation branch selection.
	 * @param lastVisitedElementId
	 *            the response from the questioning tree.
	 * @param survey
	 * @return the choice implicitly chosen from the chapter overview (the one
	 *         following the choice belonging to the last visited element), or
	 *         Integer.MIN_VALUE if there is none.
	 */
	private int handleImplicitSelectNextNavigationBranchOn(IBChapter overview,
			int lastVisitedElementId, Survey survey) {
		IBResult result = survey.getResult();
		int lastVisitedParentElementId = di.bl()
				.sequenceBL()
				.getFilteredParentIdOfElement(lastVisitedElementId,
						result.getQuestioningTree(),
						survey.getQuestionnaire(), result,
						survey.state().pathCache());

		IChoice[] choices = overview.getChoices();

		/*
		 * locate the incoming choice; the choice following it is the next one.
		 * Without an incoming choice the first choice is taken.
		 */
		int idxIncoming = 0;
		// With no parent (-1), or a parent that matches no choice, idxIncoming stays 0 and the
		// first choice is used. Example: choices for chapters 10, 20 and 30 with parent 20 give
		// index 2, the choice for chapter 30. Parent 30 gives index 3, which is past the end.
		if (lastVisitedParentElementId > -1) {
			for (int i = 0; i < choices.length; i++) {
				// Every choice of the overview must be a BChapterChoice, otherwise this cast fails
				// with a ClassCastException.
				BChapterChoice choiceOfOverview = (BChapterChoice) choices[i];
				if (choiceOfOverview.getChapterId() == lastVisitedParentElementId) {
					idxIncoming = i + 1;
					break;
				}
			}
		}
		// Running past the last choice, or having no choices at all, returns Integer.MIN_VALUE.
		if (idxIncoming < choices.length) { // else we are already at the
											// bottommost chapter
			BChapterChoice nextChoice = (BChapterChoice) choices[idxIncoming];
			int choiceType = nextChoice.getChapterChoiceType();

			// in case of selectnavigation branches
			if (3 == choiceType) {
				// The overview is added to the response sequence before the branch is selected.
				di.bl().sequenceBL().addToResponseSequence(overview);
				int choiceId = nextChoice.getChoiceId();
				int chapterId = nextChoice.getChapterId();
				new CommandHandlerBL(di).handleSelectNavigationBranchTo(chapterId, survey);
				// With the quick test active, its navigation result is returned in place of the
				// choice id.
				if (di.bl().quickTestBL().isQuickTestActive()) {
					return di.bl().quickTestBL()
							.handleChapterNavigation(survey,
									overview.getChapterId(),
									choiceId, choiceType);
				}
				return choiceId;
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * This method adds a new dynamic chapter iteration to the current dynamic
	 * chapter.
	 * 
	 * @param chapterSurveyElement
	 * @return the id of the first showable element in the dynamic chapter, or
	 *         -1 if no survey is active
	 * @throws MQuestI18nMessageException
	 *             in case the maximum number of dynamic chapter iterations has
	 *             been reached
	 */
	public int handleAddDynamicChapterIterationOn(ISurveyElement chapterSurveyElement) throws MQuestI18nMessageException {
		Survey survey = di.model().survey();
		if (survey == null) {
			return -1;
		}
		IBTask task = survey.getTask();
		IBResult result = survey.getResult();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		// check maxDynIterations - throws MQuestI18nMessageException in case
		// the number of max iterations has been reached.
		di.bl().dynamicChapterBL().validateMaxDynamicIterations(chapterSurveyElement, result);

		// create new iteration and sub tree walk through questioning sequence
		// tree
		int dynChapterId = chapterSurveyElement.getSurveyElementId();
		SortedHashtable walkedQningSubTree = di.bl().surveySequenceGeneratorBL()
				.generateQningSequenceSubTree(task, questionnaire, result, dynChapterId);
		DynamicChapterIteration dcIteration = di.bl().dynamicChapterBL()
				.createIterationForDynamicChapter(dynChapterId, result,
						walkedQningSubTree,
						questionnaire.getChapters());

		// update questiontree on repository
		di.dao().resultDao().updateQuestioningTree(result.getPersistId(), result.getQuestioningTree());

		// update and set dynamic chapter context
		di.bl().dynamicChapterBL().setDynamicContext(result, dynChapterId, dcIteration.getIterationId());

		// prepare the next contextual iteration
		int next = di.bl().sequenceBL().getFirstShowableElementInDynamicChapter(
				dynChapterId, questionnaire, result, survey.state().pathCache());

		return next;
	}

	/**
	 * Retrieves a survey element on inspection mode. It is either a question or
	 * an IBChapter object for direct navigation from the inspection overview.
	 * 
	 * @param elementId
	 *            the id of the survey element to be retrieved.
	 * @param command
	 *            NEXT or PREVIOUS action command.
	 * @param survey
	 * @return the next element for inspection.
	 */
	public ISurveyElement retrieveElementOnInspection(int elementId, int command, Survey survey) {
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		IBChapter chapter = questionnaire.getChapter(elementId);
		ISurveyElement nextElement;
		if (chapter == null) { // question
			IBQuestion question = di.dao().questionnaireDao().getQuestion(elementId, questionnaire);
			nextElement = question;
			if (di.bl().chapterBL().isCompositeQuestion(questionnaire, question)) { // composite
																					// question
				nextElement = di.bl().compositeBL().buildCompositeQuestion(command,
						questionnaire, question, survey.getResult(),
						survey.state().pathCache());
			}
		} else { // chapter overview
			if (chapter.isChapteroverview()) {
				nextElement = di.bl().chapterBL().buildChapterQuestion(chapter, survey.state().pathCache());

			} else if (chapter.isDynamicChapter()) { // in
				// case
				// of
				// Navigating
				// to
				// DynamicChapter
				// in
				// on
				// Inspection
				// mode
				// clear the surveyElementcontext for not needlessly showing
				// dynamic iterations in dynamic chapters on inspection mode
				di.bl().dynamicChapterBL().clearSurveyElementContext(survey.getResult());
				// now build the overview
				nextElement = di.bl().dynamicChapterBL().buildDynamicChapterOverview(chapter);

			} else {
				// In inspection mode, a chapter that is neither an overview nor dynamic yields
				// null.
				nextElement = null;
			}
		}
		return nextElement;
	}

}
