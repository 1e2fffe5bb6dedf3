/*
 * Loads the results of one task and questionnaire once, at construction. It counts them all or
 * only those with a given status.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.dao.IResultDAO;

import java.util.List;

/**
 * The stored results of a task's questionnaire.
 */
public class ResultsInformationBL {

	private final List<IBResult> results;

	public ResultsInformationBL(IResultDAO resultDao, String taskId, String questionnaireId) {
		results = resultDao.getResults(taskId, questionnaireId);
	}

	public int getResultCount() {
		return results.size();
	}

	/**
	 * Scans all loaded results linearly and returns 0 when none has the status.
	 */
	public int getResultCount(int status) {
		int count = 0;
		for (IBResult result : results) {
			if (result.getStatus() == status) {
				count++;
			}
		}
		return count;
	}
}
