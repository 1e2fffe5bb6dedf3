package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestioningState;

public interface ISurveyStateDAO {

	void storeQningState(IQuestioningState state);

	/**
	 * The stored state without its questionnaire and result, or null.
	 */
	QuestioningState getQningState(long id);

	void deleteQningState(long id);
}
