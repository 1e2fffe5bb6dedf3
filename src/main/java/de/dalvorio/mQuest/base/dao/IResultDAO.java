package de.dalvorio.mQuest.base.dao;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

import java.util.List;

public interface IResultDAO {

	/**
	 * Stores the result; a new result gets its persist id.
	 */
	void storeResult(IBResult result, String questionnaireId);

	/**
	 * Puts the response into the result under its key and stores the result.
	 */
	void storeResponse(IBResult result, IBResponse response, String questionnaireId);

	void updateQuestioningTree(int resultPersistId, SortedHashtable tree);

	/**
	 * Null when there is no such result.
	 */
	IBResult getResult(int persistId);

	/**
	 * The results of a questionnaire, of one task or, with a null task, of all;
	 * with a null questionnaire, all results.
	 */
	List<IBResult> getResults(String taskId, String questionnaireId);

	void deleteResult(int persistId);
}
