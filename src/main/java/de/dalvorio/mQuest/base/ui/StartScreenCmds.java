/*
 * Decides which menu commands to show by testing each command id against the hidden list from the
 * configuration.
 */
package de.dalvorio.mQuest.base.ui;

import java.util.Arrays;
import java.util.List;

import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class StartScreenCmds {

	/**
	 * Which commands the menus show, as configured in MQuestConfiguration.hiddenCmds.
	 */
	public static class Visibility {

		private final List<String> hidden;

		private Visibility(String hiddenCmds) {
			// A semicolon-separated setting such as "a;b" becomes [a, b]; an empty setting gives
			// one empty id.
			hidden = Arrays.asList(hiddenCmds.split(";"));
		}

		public static Visibility setup() {
			return new Visibility(MQuestConfiguration.hiddenCmds);
		}

		public boolean forCommand(String commandId) {
			return !hidden.contains(commandId);
		}
	}
}
