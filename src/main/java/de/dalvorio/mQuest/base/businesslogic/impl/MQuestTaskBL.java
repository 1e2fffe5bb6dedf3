package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import java.util.HashMap;

/**
 * The tasks on the device; a task is started on its questionnaire until it is finished.
 */
public class MQuestTaskBL implements IMQuestTaskBL {

	/**
	 * The task id as a directory name: characters other than letters, digits, '.', '_' and '-'
	 * become '_'.
	 */
	public static String replaced_taskId(String taskId) {
		return taskId.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	@Override
	public boolean isTaskStartable(IBTask task, boolean questionnaireAvailable) {
		return questionnaireAvailable && task.getStatus() != 5;
	}

	public IBTask[] getTasks() {
		return taskDao().getTasks().toArray(new IBTask[0]);
	}

	/**
	 * By task id: whether its questionnaire can be read and whether media of it wait for the sync.
	 */
	public HashMap<String, QuestionnaireInfosTO> getQuestionnaireInfos(IBTask[] tasks) {
		HashMap<String, QuestionnaireInfosTO> infos = new HashMap<>();
		for (IBTask task : tasks) {
			boolean available;
			try {
				available = AbstractQuestioningBaseFactory.getInstance().getQuestionnaireDAO()
						.getQuestionnaire(task.getQuestionnaireId(), null) != null;
			} catch (MQuestBusinessException e) {
				available = false;
			}
			infos.put(task.getId(), new QuestionnaireInfosTO(available, !taskDao().getMediaFiles(task.getId()).isEmpty()));
		}
		return infos;
	}

	private static ITaskDAO taskDao() {
		return AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
	}
}
