package de.dalvorio.mQuest.base.config;

import static de.dalvorio.mQuest.base.config.MQuestConfigurationKeys.*;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * The gateway settings of one connection profile: the values stored under "&lt;key&gt;.&lt;setting
 * key&gt;" (e.g. "oidc.gateway_host", set by a configuration QR code), else the current settings.
 * The password is the plain text of the profile, empty when it has none.
 */
public class QuestServerClientSettings {

	private String mandator;
	private String host;
	private String questServerUser;
	private String questServerPassword;
	private final boolean autoSyncDataAfterQning;

	public QuestServerClientSettings(String key, IMQuestPropertiesDAO dao) {
		String prefix = key + ".";
		mandator = get(dao, prefix + MANDATOR_ID, dao.getMandator());
		host = get(dao, prefix + GATEWAY_HOST, dao.getUTF(GATEWAY_HOST, true, true));
		questServerUser = get(dao, prefix + GATEWAY_USER, dao.getUTF(GATEWAY_USER, true, true));
		questServerPassword = get(dao, prefix + GATEWAY_PASSWORD, "");
		autoSyncDataAfterQning = Boolean.parseBoolean(get(dao, prefix + UPLOAD_RESULTS_AFTER_QNING,
				dao.getUTF(UPLOAD_RESULTS_AFTER_QNING, true, true)));
	}

	private static String get(IMQuestPropertiesDAO dao, String key, String def) {
		String value = dao.getUTF(key, true, false);
		return value != null ? value : def;
	}

	public String getMandator() {
		return mandator;
	}

	public void setMandator(String mandator) {
		this.mandator = mandator;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getQuestServerUser() {
		return questServerUser;
	}

	public void setQuestServerUser(String questServerUser) {
		this.questServerUser = questServerUser;
	}

	public String getQuestServerPassword() {
		return questServerPassword;
	}

	public void setQuestServerPassword(String questServerPassword) {
		this.questServerPassword = questServerPassword;
	}

	public boolean isAutoSyncDataAfterQning() {
		return autoSyncDataAfterQning;
	}
}
