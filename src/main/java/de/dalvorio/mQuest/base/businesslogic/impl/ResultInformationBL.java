/*
 * Exposes one result's persist id, status, times and response count. The values come from the
 * version stored under its persist id, or from the given object.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.dao.IResultDAO;

/**
 * One result as it is stored.
 */
public class ResultInformationBL {

	private final IBResult result;

	public ResultInformationBL(IResultDAO resultDao, IBResult result) {
		IBResult stored = resultDao.getResult(result.getPersistId());
		// When the DAO has nothing under the persist id, the passed-in result is used.
		this.result = stored != null ? stored : result;
	}

	public int getPersistId() {
		return result.getPersistId();
	}

	public int getStatus() {
		return result.getStatus();
	}

	public long getStarttime() {
		return result.getStarttime();
	}

	public long getEndtime() {
		return result.getEndtime();
	}

	public int getResponseCount() {
		// Counts the entries of the responses map.
		return result.getResponses().size();
	}
}
