/*
 * Groups the string keys for gateway connection, settings profile, mandator, interviewer, font
 * size, upload, push and scanner settings. The class holds only constants.
 */
package de.dalvorio.mQuest.base.config;

/**
 * Keys of the settings kept by IMQuestPropertiesDAO.
 */
public class MQuestConfigurationKeys {

	/**
	 * Each value is the literal key string, so renaming one no longer matches values already
	 * stored under the old key.
	 */
	public static final String GATEWAY_HOST = "gateway_host";
	public static final String GATEWAY_USER = "gateway_user";
	public static final String GATEWAY_PASSWORD = "gateway_password";
	public static final String SETTINGS_PROFILE = "settings_profile";
	public static final String MANDATOR_ID = "mandator_id";
	public static final String UPLOAD_RESULTS_AFTER_QNING = "upload_results_after_qning";
	public static final String INTERVIEWER = "interviewer";
	public static final String FONT_SIZE = "font_size";
	public static final String RECEIVE_PUSH_NOTIFICATIONS = "receive_push_notifications";
	public static final String USE_EXTERN_SCANNER_APP = "use_extern_scanner_app";
}
