/*
 * Turns overview chapters into choice elements and judges what a choice on them means.
 * buildChapterQuestion and buildChapterValidationQuestion fill a chapter with one BChapterChoice
 * per child, and chosen reads the picked one back from the response text. The validation methods
 * return a BMessage, or null when nothing needs saying. handleCancelChapter and
 * handlePauseChapterOn change the running result and return the overview's id as the next element.
 * All of them share state through the result: the questioning tree maps an element to its parent
 * chapter, and the semi-complete map holds chapter id to paused element.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Overview chapters and their sub-chapters (branches): choices, pausing, canceling, validation.
 * The response on an overview is the id of the chosen choice, followed by ";password" for a
 * sub-chapter with a password.
 */
public class ChapterBL {

	private final DependencyInjection di;

	public ChapterBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * The sub-chapter of an overview the element lies in, or null.
	 */
	Chapter branch(int id, Survey survey) {
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		// The walk climbs the questioning tree and stops at a missing entry or an id of 0 or less,
		// the top level.
		Integer parent = survey.getResult().getQuestioningTree().get(id);
		while (parent != null && parent > 0) {
			Chapter chapter = questionnaire.getChapter(parent);
			// Returns the innermost chapter whose parent is an overview. Example: element 50 in
			// chapter 7 in chapter 3, with chapter 1 an overview: chapter 7's parent 3 is no
			// overview, so the walk moves to 3, whose parent 1 is, and chapter 3 is returned.
			Chapter overview = questionnaire.getChapter(chapter.getParentId());
			if (overview != null && overview.isChapteroverview()) {
				return chapter;
			}
			parent = survey.getResult().getQuestioningTree().get(parent);
		}
		return null;
	}

	/**
	 * Deletes the responses of the sub-chapter and goes back to its overview.
	 */
	public int handleCancelChapter(ISurveyElement element, Survey survey) {
		Chapter branch = branch(element.getSurveyElementId(), survey);
		if (branch == null) {
			// Outside any sub-chapter, the element stays where it is.
			return element.getSurveyElementId();
		}
		IBResult result = survey.getResult();
		// Only responses and the result tree are changed inside the loop, never the questioning
		// tree being iterated.
		for (int id : result.getQuestioningTree().keySet()) {
			if (di.bl().sequenceBL().isInside(result.getQuestioningTree(), id, branch.getChapterId())) {
				result.getResponses().remove(result.responseKey(id));
				result.getResultTree().remove(Integer.valueOf(id));
			}
		}
		// Without this, ChapterStateBL would still report the emptied branch as PAUSED.
		result.getSemicompleteChapterIds().remove(branch.getChapterId());
		// The caller shows the overview next.
		return branch.getParentId();
	}

	/**
	 * Remembers the element in the sub-chapter and goes back to its overview.
	 */
	public int handlePauseChapterOn(ISurveyElement element) {
		Survey survey = di.model().survey();
		Chapter branch = branch(element.getSurveyElementId(), survey);
		if (branch == null) {
			return element.getSurveyElementId();
		}
		// A later pause in the same branch overwrites the earlier element. choiceFor uses this
		// entry to re-enter the branch.
		survey.getResult().getSemicompleteChapterIds().put(branch.getChapterId(), element.getSurveyElementId());
		return branch.getParentId();
	}

	/**
	 * The element a sub-chapter is entered at: where it was paused, else its first element.
	 */
	private BChapterChoice choiceFor(IBChapter chapter, int choiceType, IBQuestionnaire questionnaire, IBResult result) {
		Integer paused = result.getSemicompleteChapterIds().get(chapter.getChapterId());
		// A paused branch resumes at the paused element and never restarts at its first element.
		int entry = paused != null ? paused
				: di.bl().sequenceBL().getFirstShowableElementInChapter(chapter.getChapterId(), questionnaire, result);
		return new BChapterChoice(entry, chapter.getChapterId(), choiceType, chapter.getName());
	}

	public IBChapter buildChapterQuestion(IBChapter chapter, Hashtable pathCache) {
		Survey survey = di.model().survey();
		List<IChoice> choices = new ArrayList<>();
		for (Chapter subChapter : survey.getQuestionnaire().getChapters().values()) {
			// Only direct children count. They appear in the iteration order of getChapters().
			if (subChapter.getParentId() == chapter.getChapterId()) {
				// Type 3 is the type getRestartCompletedChapterOrSimpleCompletionCheckValidation
				// checks, and any type except 1 can ask for a password.
				choices.add(choiceFor(subChapter, 3, survey.getQuestionnaire(), survey.getResult()));
			}
		}
		return asOverview(chapter, 101, choices);
	}

	IBChapter asOverview(IBChapter chapter, int type, List<IChoice> choices) {
		// The cast fails for any IBChapter that is not a Chapter. The given object is changed in
		// place and returned.
		Chapter overview = (Chapter) chapter;
		overview.setChoices(choices.toArray(new IChoice[0]));
		overview.setType(type);
		// Resets the response to empty text, so a freshly built overview has no choice and chosen
		// returns null for it.
		overview.setResponse(new BResponse(chapter.getChapterId(), ""));
		return overview;
	}

	/**
	 * The chosen choice of the chapter overview, or null.
	 */
	public BChapterChoice chosen(ISurveyElement element, ISurveyElementResponse response) {
		if (!(element instanceof IBChapter) || !(response instanceof IResponse)) {
			return null;
		}
		String text = ((IResponse) response).getResponseText();
		for (IChoice choice : element.getChoices()) {
			// Only the text before the first ';' is compared with the choice id: "12;secret" picks
			// choice 12. Null or empty text picks nothing, and the first match wins.
			if (text != null && text.split(";")[0].equals(String.valueOf(choice.getChoiceId()))) {
				// The cast relies on overview choices being BChapterChoice, as both build methods
				// create them.
				return (BChapterChoice) choice;
			}
		}
		return null;
	}

	public BMessage getChapterValidationPwMessage(ISurveyElementResponse response, IQuestioningState state) {
		return getChapterValidationPasswordMessage(response, state);
	}

	/**
	 * Asks for the password (message type 5) of a chosen sub-chapter until the response carries it.
	 */
	public BMessage getChapterValidationPasswordMessage(ISurveyElementResponse response, IQuestioningState state) {
		BChapterChoice choice = chosen(state.getCurrentSurveyElement(), response);
		// Type 1 choices never ask for a password.
		if (choice == null || choice.getChapterChoiceType() == 1) {
			return null;
		}
		String password = state.getBQuestionnaire().getChapter(choice.getChapterId()).getElementProperties()
				.get("questioning_chapter_password");
		// The text is not null here because chosen matched it. "12;secret" splits into ["12",
		// "secret"].
		String[] parts = ((IResponse) response).getResponseText().split(";");
		// No password property means no check. Plain "12" gives one part and asks. Only the text
		// between the first and second ';' is compared, exactly.
		if (password == null || parts.length > 1 && password.equals(parts[1])) {
			return null;
		}
		return new BMessage(i18n("CHAPTER_PASSWORD_TITLE"), i18n("CHAPTER_PASSWORD_MESSAGE"), 5);
	}

	public BMessage getRestartCompletedChapterOrSimpleCompletionCheckValidation(ISurveyElement element,
			ISurveyElementResponse response) {
		// With no choice made, the simple completion check runs instead.
		BChapterChoice choice = chosen(element, response);
		if (choice == null) {
			return getSimpleCompletionCheckValidation(element);
		}
		if (choice.getChapterChoiceType() == 3
				&& di.bl().chapterStateBL().getState(choice.getChapterId()) == ChapterStateBL.State.COMPLETE) {
			return warning("QUESTIONING_CONFIRM_RESTART_COMPLETED_CHAPTER");
		}
		return null;
	}

	/**
	 * True when the element is an overview left without a choice while sub-chapters are
	 * incomplete and the property is set.
	 */
	private boolean leavesIncomplete(ISurveyElement element, String property) {
		Survey survey = di.model().survey();
		// Reads the element's stored response, not one just given. The property defaults to false,
		// and the incomplete check runs only when the earlier tests pass.
		return element instanceof IBChapter && element.getType() == 101 && chosen(element, element.getResponse()) == null
				&& ElementPropertiesReader.getBoolValue(element, property, false)
				&& hasIncompleteChapters(survey.getResult(), survey.getQuestionnaire(), element.getSurveyElementId());
	}

	public BMessage getStrictValidation(ISurveyElement element) {
		// Same condition as the simple check but with a different property, and an error message
		// of type 2 instead of a warning.
		return leavesIncomplete(element, "questioning_chapter_strict_validation")
				? new BMessage(i18n("ALERT_ERROR_DIALOG_TITLE"), i18n("QUESTIONING_CHAPTER_STRICT_VALIDATION"), 2) : null;
	}

	public BMessage getSimpleCompletionCheckValidation(ISurveyElement element) {
		return leavesIncomplete(element, "questioning_chapter_simple_completion_check")
				? warning("QUESTIONING_CONFIRM_INCOMPLETE_CHAPTERS") : null;
	}

	public BMessage getChapterValidationConfirmationIfIncompleteChaptersAreLeftMessage(IQuestioningState state) {
		ISurveyElement element = state.getCurrentSurveyElement();
		// A validation overview with no choices left has nothing to confirm.
		return element != null && element.getType() == 103 && element.getChoices().length > 0
				&& chosen(element, element.getResponse()) == null ? warning("QUESTIONING_CONFIRM_INCOMPLETE_CHAPTERS") : null;
	}

	public boolean isCompositeQuestion(IBQuestionnaire questionnaire, IBQuestion question) {
		// A null question is never composite.
		return question != null && isSmartClientComposite(questionnaire.getChapter(question.getChapterId()));
	}

	/**
	 * A chapter shown as one composite element.
	 */
	public boolean isSmartClientComposite(Chapter chapter) {
		return ElementPropertiesReader.getBoolValue(chapter, "questioning_chapter_composite", false);
	}

	/**
	 * False while the overview's validation runs: it is shown instead.
	 */
	public boolean showOverviewInRespectToValidation(int id, IBQuestionnaire questionnaire, IBResult result) {
		// Only the one overview currently being validated is hidden.
		return result.getChapterValidation().getCurrentValidatedChpId() != id;
	}

	/**
	 * The sub-chapters of the overview not yet answered, and those paused.
	 */
	public IBChapter[][] getIncompleteChaptersOfChapter(IBResult result, IBQuestionnaire questionnaire, int chapterId) {
		// Index 0 holds NEW chapters and index 1 PAUSED ones; COMPLETE chapters are dropped. The
		// validation overview therefore lists new chapters before paused ones.
		List<IBChapter> fresh = new ArrayList<>();
		List<IBChapter> paused = new ArrayList<>();
		for (Chapter chapter : questionnaire.getChapters().values()) {
			if (chapter.getParentId() == chapterId) {
				ChapterStateBL.State state = di.bl().chapterStateBL().getState(chapter.getChapterId(), questionnaire, result);
				if (state != ChapterStateBL.State.COMPLETE) {
					(state == ChapterStateBL.State.NEW ? fresh : paused).add(chapter);
				}
			}
		}
		return new IBChapter[][] { fresh.toArray(new IBChapter[0]), paused.toArray(new IBChapter[0]) };
	}

	public boolean hasIncompleteChapters(IBResult result, IBQuestionnaire questionnaire, int chapterId) {
		IBChapter[][] incomplete = getIncompleteChaptersOfChapter(result, questionnaire, chapterId);
		// True if either group is non-empty.
		return incomplete[0].length + incomplete[1].length > 0;
	}

	/**
	 * The validation overview (type 103) of an overview: one choice per incomplete sub-chapter.
	 */
	public IBChapter buildChapterValidationQuestion(int nextIdAfterValidation, int currentValidatedChpId,
			IBChapter[][] validationHints, IBResult result, IBQuestionnaire questionnaire) {
		Chapter overview = questionnaire.getChapter(currentValidatedChpId);
		// A new Chapter keeps asOverview from altering the questionnaire's own overview. It reuses
		// that overview's id, parent, name and properties.
		Chapter validation = new Chapter(currentValidatedChpId, overview.getParentId(), overview.getName(),
				i18n("QUESTIONING_CHAPTER_VALIDATION_TEXT"), true, false, overview.getElementProperties());
		List<IChoice> choices = new ArrayList<>();
		for (IBChapter[] chapters : validationHints) {
			for (IBChapter chapter : chapters) {
				// Type 2 choices, entered like normal ones: at the paused element if there is one.
				choices.add(choiceFor(chapter, 2, questionnaire, result));
			}
		}
		return asOverview(validation, 103, choices);
	}

	private BMessage warning(String key) {
		return MessageBuilder.buildWarningMessage("MESSAGE_TYPE_TITLE_WARNING", key, di.dao().propertyDao());
	}

	private String i18n(String key) {
		return di.dao().propertyDao().getI18NText(key);
	}
}
