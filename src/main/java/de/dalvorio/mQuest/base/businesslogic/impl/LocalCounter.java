package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Counts the finished results of a task per context on this device.
 */
public class LocalCounter {

	private final DependencyInjection di;

	public LocalCounter(DependencyInjection di) {
		this.di = di;
	}

	public int getLocalCount(String taskId, String context) {
		String count = di.dao().propertyDao().getUTF(key(taskId, context), true, false);
		return count == null ? 0 : Integer.parseInt(count);
	}

	public void incLocalCount(String taskId, String context) {
		set(taskId, context, getLocalCount(taskId, context) + 1);
	}

	public void decLocalCount(String taskId, String context) {
		set(taskId, context, Math.max(0, getLocalCount(taskId, context) - 1));
	}

	private void set(String taskId, String context, int count) {
		IMQuestPropertiesDAO dao = di.dao().propertyDao();
		dao.setUTF(key(taskId, context), String.valueOf(count), true);
	}

	private static String key(String taskId, String context) {
		return "local_count." + taskId + "." + context;
	}
}
