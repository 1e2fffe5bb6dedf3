/*
 * Maps a numeric command on the current element to the id of the element to show next, returned in
 * a CommandResult. Most codes move forward or back through SequenceBL using the survey state's
 * path cache, and a quick-test predecessor takes precedence when going back. A validation failure
 * keeps the current element and carries a message instead. Chapter commands also change the
 * running result: the chapter validation state, the pause marks and the dynamic context. Each
 * handler reads the survey anew from di.model() on every call.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Turns a command on the current element into the id of the next element.
 */
public class CommandHandlerBL {

	/**
	 * nextElementId is set on every return. The boxed fields stay null unless a chapter path or a
	 * failure fills them.
	 */
	public static class CommandResult {
		public int nextElementId;
		public Integer surveyStatus;
		public Boolean validateOverviewChapterLeft;
		public IMessage validationMessage;
	}

	private final DependencyInjection di;

	public CommandHandlerBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Passing 0 as id asks for the element following the start.
	 */
	private int following(int id, Survey survey) {
		return di.bl().sequenceBL().getFollowingShowableElement(id, survey.getQuestionnaire(), survey.getResult(),
				survey.state().pathCache());
	}

	/**
	 * The previous element; the element itself when there is none.
	 */
	private int previous(int id, Survey survey) {
		// A quick-test predecessor wins over the normal sequence.
		Integer predecessor = di.bl().quickTestBL().getPredecessor(id);
		if (predecessor != null) {
			return predecessor;
		}
		int previous = di.bl().sequenceBL().getPreviousShowableElementId(id, survey.getResult(),
				survey.getQuestionnaire(), survey.state().pathCache());
		// -1 means there is no previous element, for example at the first one, so the element
		// stays.
		return previous == -1 ? id : previous;
	}

	/**
	 * Skips the rest of the chapter the element lies in.
	 */
	public int handleLeaveChapterOn(ISurveyElement element) {
		Survey survey = di.model().survey();
		int id = element.getSurveyElementId();
		// The tree maps an element to its chapter. A missing entry or 0 means top level, so the
		// element itself is followed; otherwise the element after the whole chapter is returned.
		Integer chapterId = survey.getResult().getQuestioningTree().get(id);
		return following(chapterId == null || chapterId == 0 ? id : chapterId, survey);
	}

	/**
	 * Goes back to the overview of the dynamic chapter whose iteration runs.
	 */
	public int handleLeaveIterationOn(ISurveyElement element) {
		int chapterId = di.model().survey().getResult().getDynamicChapterId();
		// -1 means no dynamic iteration runs, so the element stays.
		return chapterId == -1 ? element.getSurveyElementId() : chapterId;
	}

	/**
	 * Resumes a paused branch: it is no longer paused.
	 */
	public void handleSelectNavigationBranchTo(int chapterId, Survey survey) {
		// After this, choiceFor enters the branch at its first element, because the paused element
		// id is gone.
		survey.getResult().getSemicompleteChapterIds().remove(chapterId);
	}

	public CommandResult handleCommandOnQuestion(int command, ISurveyElement element, IBResponse response) {
		CommandResult result = new CommandResult();
		Survey survey = di.model().survey();
		IBResult bResult = survey.getResult();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		// A null element gives id 0.
		int id = element == null ? 0 : element.getSurveyElementId();
		switch (command) {
		case 1:
			IBQuestion question = (IBQuestion) element;
			// Without an explicit response, the question's stored one is checked.
			IBResponse value = response != null ? response : (IBResponse) question.getResponse();
			try {
				// Validate, then modifyUIN, then the global variable. An
				// MQuestI18nMessageException from any of them skips the later steps and keeps the
				// element.
				di.bl().validationBL().validate(questionnaire, bResult, question, value);
				di.bl().responseValueBL().modifyUIN(questionnaire.getQuestionnaireId(), question, bResult, value);
				di.bl().globalVarBL().setResponseToGlobalVar(questionnaire, bResult, question);
			} catch (MQuestI18nMessageException e) {
				result.validationMessage = MessageBuilder.buildMessageFromException(e);
				result.nextElementId = id;
				return result;
			}
			result.nextElementId = following(id, survey);
			break;
		case 2:
		case 34:
			result.nextElementId = previous(id, survey);
			break;
		case 16:
			// Resumes the paused question when its id is above 0, otherwise starts from the
			// beginning.
			result.nextElementId = bResult.getPausedQuestionID() > 0 ? bResult.getPausedQuestionID() : following(0, survey);
			break;
		case 17:
		case 170:
			result.nextElementId = following(0, survey);
			break;
		case 19:
		case 33:
			result.nextElementId = following(id, survey);
			break;
		case 20:
			result.nextElementId = di.bl().quickTestBL().getFirstQnOfQuickTest();
			break;
		case 26:
		case 27:
			// Both codes return -1 as the next id, with no sequence lookup.
			result.nextElementId = -1;
			break;
		default:
			// Any other code, including 23 on a question, stays on the element.
			result.nextElementId = id;
		}
		return result;
	}

	/**
	 * On an overview (type 101) the response chooses a sub-chapter, on a dynamic chapter (102) an
	 * iteration, on a validation overview (103) an incomplete chapter; next without a choice leaves
	 * the chapter.
	 */
	public CommandResult handleCommandOnChapter(int command, ISurveyElement element, IBChapterResponse response) {
		CommandResult result = new CommandResult();
		Survey survey = di.model().survey();
		IBResult bResult = survey.getResult();
		IBChapter chapter = (IBChapter) element;
		int id = chapter.getChapterId();
		// Null unless the element is an IBChapter, the response an IResponse, and its text names
		// one of the choices.
		BChapterChoice choice = di.bl().chapterBL().chosen(element, response);
		// Only codes 1 and 19 act on the choice.
		if (command == 1 || command == 19) {
			if (chapter.getType() == 103) {
				// On a validation overview, leaving is never flagged for validation and the status
				// is set to 0.
				result.validateOverviewChapterLeft = false;
				result.surveyStatus = 0;
				if (choice == null) {
					result.nextElementId = bResult.getChapterValidation().getNextIdAfterValidation();
					// No choice ends the validation: the stored next id is used and the validation
					// state is reset with start(-1, -1).
					bResult.getChapterValidation().start(-1, -1);
					return result;
				}
				// The chosen chapter is remembered, then handled below like any other choice.
				bResult.getChapterValidation().setCurReworkedChapter(choice.getChapterId());
			}
			if (choice == null) {
				// True only for an overview whose validation property is set and that still has
				// incomplete sub-chapters.
				result.validateOverviewChapterLeft = chapter.isChapteroverview()
						&& ElementPropertiesReader.getBoolValue(chapter, "questioning_chapter_validation", false)
						&& di.bl().chapterBL().hasIncompleteChapters(bResult, survey.getQuestionnaire(), id);
				result.nextElementId = following(id, survey);
			} else if (chapter.isDynamicChapter() && chapter.getType() != 103) {
				// The choice id selects the iteration, and the chapter is entered at its first
				// showable element.
				di.bl().dynamicChapterBL().setDynamicContext(bResult, id, choice.getChoiceId());
				result.nextElementId = di.bl().sequenceBL().getFirstShowableElementInChapter(id, survey.getQuestionnaire(), bResult);
			} else {
				// The pause mark is cleared before moving to the choice id.
				handleSelectNavigationBranchTo(choice.getChapterId(), survey);
				result.nextElementId = choice.getChoiceId();
			}
		} else if (command == 23) {
			try {
				// A new RetrieveElementBL per call. A failure keeps the element and returns the
				// message.
				result.nextElementId = new RetrieveElementBL(di).handleAddDynamicChapterIterationOn(element);
			} catch (MQuestI18nMessageException e) {
				result.validationMessage = MessageBuilder.buildMessageFromException(e);
				result.nextElementId = id;
			}
		} else if (command == 2 || command == 34) {
			result.nextElementId = previous(id, survey);
		} else if (command == 16 || command == 17 || command == 170) {
			// Unlike on questions, code 16 here ignores a paused question and starts from the
			// beginning.
			result.nextElementId = following(0, survey);
		} else if (command == 33) {
			result.nextElementId = following(id, survey);
		} else {
			// Other codes, such as 20, 26 or 27, stay on the chapter.
			result.nextElementId = id;
		}
		return result;
	}
}
