package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

import java.util.List;

/**
 * Tasks and the media files recorded for them.
 */
public interface ITaskDAO {

	IBTask getTask(String taskId);

	void storeTask(IBTask task);

	/**
	 * All tasks on the device, ordered by id.
	 */
	List<IBTask> getTasks();

	void deleteTask(String taskId);

	void storeMediaTaskMapping(String mediaFile, String taskId);

	void deleteMappingForMediaFile(String mediaFile);

	void deleteMappingsForMediaFilePrefix(String prefix);

	List<String> getMediaFiles(String taskId);
}
