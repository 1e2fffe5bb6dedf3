/*
 * Declares one check of whether a task can start, given questionnaire availability.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

public interface IMQuestTaskBL {

	boolean isTaskStartable(IBTask task, boolean questionnaireAvailable);
}
