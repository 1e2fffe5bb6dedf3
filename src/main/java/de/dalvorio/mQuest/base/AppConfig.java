/*
 * Exposes one static configuration flag through a static method.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class AppConfig {

	public static boolean showHistoryOnStartScreen() {
		return MQuestConfiguration.showHistoryOnStartScreen;
	}
}
