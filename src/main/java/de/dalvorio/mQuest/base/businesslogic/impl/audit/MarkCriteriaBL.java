package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Audits mark the criteria (sub-chapters and questions) of a chapter that need to be answered.
 */
public class MarkCriteriaBL {

	private final DependencyInjection di;

	public MarkCriteriaBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * The sub-chapter chosen on the overview, as an overview with one choice per criterion that
	 * leads to it; the overview itself when none is chosen.
	 */
	public IBChapter markCriteriaInSubChapter(IBChapter chapter, IQuestioningState state) {
		BChapterChoice choice = di.bl().chapterBL().chosen(chapter, chapter.getResponse());
		if (choice == null) {
			return chapter;
		}
		IBQuestionnaire questionnaire = state.getBQuestionnaire();
		IBChapter subChapter = di.bl().chapterBL().buildChapterQuestion(questionnaire.getChapter(choice.getChapterId()),
				state.getPathCache());
		List<IChoice> criteria = new ArrayList<>(Arrays.asList(subChapter.getChoices()));
		for (int id : questionnaire.getElementIds()) {
			IBQuestion question = questionnaire.getQuestion(id);
			if (question != null && question.getChapterId() == subChapter.getChapterId()) {
				criteria.add(new BChapterChoice(id, subChapter.getChapterId(), 3, question.getText()));
			}
		}
		subChapter.setChoices(criteria.toArray(new IChoice[0]));
		return subChapter;
	}
}
