package de.dalvorio.mQuest.base.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * The app's configuration. Each public static field that is not final is a setting stored in
 * IMQuestPropertiesDAO under its field name (e.g. set from a configuration QR code); the values
 * below are the defaults.
 */
public class MQuestConfiguration {

	public static final String QUESTIONING_LANGUAGE = "questioning_language";
	public static final String APPLICATION_LANGUAGE = "application_language";
	public static final String ADAPT_APP_LANG_TO_QNING_LANG = "adapt_app_lang_to_qning_lang";

	/** Space-separated language codes offered for questionings and for the app. */
	public static String qningLanguages = "de en";
	public static String appLanguages = "de en";
	/** ';'-separated ids of the commands whose menu entries are hidden. */
	public static String hiddenCmds = "";
	/** ';'-separated ids of the commands that ask for the admin password (none while it is empty). */
	public static String adminProtectedCmds = "";
	public static String adminPassword = "";
	/** ';'-separated ids of the start menu's commands this app offers (download, deleteqning, about). */
	public static String regCmds = "download;deleteqning;about";
	/** Whether a task's questionnaire stays on the device after its task is done. */
	public static boolean shouldQuestionnaireLoadedByTaskStayOnDevice = false;
	public static int startScreenTaskDescriptionLines = 2;
	public static boolean showHistoryOnStartScreen = true;
	/** The address the start menu's web link opens; no web link while it is empty. */
	public static String webLinkUrl = "";

	public static void load(IMQuestPropertiesDAO dao) {
		for (Field f : MQuestConfiguration.class.getFields()) {
			String value = Modifier.isFinal(f.getModifiers()) ? null : dao.getUTF(f.getName(), true, false);
			if (value == null) {
				continue;
			}
			try {
				f.set(null, f.getType() == boolean.class ? Boolean.valueOf(value)
						: f.getType() == int.class ? Integer.valueOf(value) : value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (NumberFormatException e) {
				// a value that does not parse leaves the field at its default
			}
		}
	}
}
