package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;

public interface IQuestionnaireDAO {

	/**
	 * The questionnaire in the given language, or in its first language when it does not offer
	 * that one.
	 */
	IBQuestionnaire getQuestionnaire(String questionnaireId, String language) throws MQuestBusinessException;

	IBChapter getChapter(String questionnaireId, int chapterId, String language) throws MQuestBusinessException;

	/**
	 * Null when the id is not a question of the questionnaire.
	 */
	IBQuestion getQuestion(int id, IBQuestionnaire questionnaire);

	/**
	 * Looks the question up in the questionnaires read in that language.
	 */
	IBQuestion getQuestionByPersistId(int persistId, String language);

	/**
	 * All questions in questionnaire order.
	 */
	IBQuestion[] getQuestions(IBQuestionnaire questionnaire);
}
