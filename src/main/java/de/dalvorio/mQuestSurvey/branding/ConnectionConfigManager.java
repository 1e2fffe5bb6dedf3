package de.dalvorio.mQuestSurvey.branding;

import android.content.Context;

import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;

/**
 * The connection profiles the start menu switches between: the profiles of the server settings.
 * While signed in by OpenID Connect the profile stays (as in the server settings).
 */
public class ConnectionConfigManager {

	public static class ConnectionConfig {
		public String switchConfigLabel = "START_SCREEN_SWITCH_PROFILE_COMMAND_LABEL";
		public boolean canSwitchConfig;
	}

	private final Context context;

	private ConnectionConfigManager(Context context) {
		this.context = context;
	}

	public static ConnectionConfigManager getInstance(Context context) {
		return new ConnectionConfigManager(context);
	}

	public ConnectionConfig getConfig() {
		ConnectionConfig config = new ConnectionConfig();
		config.canSwitchConfig = !(ManagementControl.instance().authViaOidc(context) && !Authenticathor.displayUserAuth(context));
		return config;
	}
}
