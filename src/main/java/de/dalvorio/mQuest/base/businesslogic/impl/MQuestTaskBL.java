package de.dalvorio.mQuest.base.businesslogic.impl;

public class MQuestTaskBL {

	/**
	 * The task id as a directory name: characters other than letters, digits, '.', '_' and '-'
	 * become '_'.
	 */
	public static String replaced_taskId(String taskId) {
		return taskId.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
