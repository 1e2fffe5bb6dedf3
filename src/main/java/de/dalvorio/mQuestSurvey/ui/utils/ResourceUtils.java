package de.dalvorio.mQuestSurvey.ui.utils;

import android.content.Context;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuestSurvey.R;

public class ResourceUtils {

	/**
	 * The image of the task's status: finished (5) or still to do.
	 */
	public static int getImageResourceForTask(Context context, IBTask task) {
		return task.getStatus() == 5 ? R.drawable.ic_task_finished : R.drawable.ic_task_open;
	}
}
