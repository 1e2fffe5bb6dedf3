package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

/**
 * A command of the app's menus, run in the given activity; its id names it in the configuration
 * (menu visibility, admin protection).
 */
public abstract class AbstractMQuestCommand<I, O> {

	protected final Activity activity;

	public AbstractMQuestCommand(Activity activity) {
		this.activity = activity;
	}

	public abstract void runCmd();

	public String getCommandId() {
		return getClass().getSimpleName();
	}

	public void startCommand() {
		runCmd();
	}
}
