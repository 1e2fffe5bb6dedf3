package de.dalvorio.mQuest.base.businesslogic.impl.audit;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

/**
 * Audits mark the criteria (sub-chapters) of a chapter that need to be answered.
 */
public class MarkCriteriaBL {

	private final DependencyInjection di;

	public MarkCriteriaBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * The sub-chapter chosen on the overview, as an overview of its criteria; the overview itself
	 * when none is chosen.
	 */
	public IBChapter markCriteriaInSubChapter(IBChapter chapter, IQuestioningState state) {
		BChapterChoice choice = di.bl().chapterBL().chosen(chapter, chapter.getResponse());
		return choice == null ? chapter : di.bl().chapterBL().buildChapterQuestion(
				state.getBQuestionnaire().getChapter(choice.getChapterId()), state.getPathCache());
	}
}
