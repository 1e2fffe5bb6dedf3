package de.dalvorio.mQuest.base;

import android.content.Context;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * The texts of the app and the engine, read from the assets i18n_&lt;lang&gt;.properties. English
 * is used for a language without its own file. An unknown key is returned as it is.
 */
public class I18NTexts {

	public static final String OK_COMMAND_LABEL = "OK_COMMAND_LABEL";
	public static final String CANCEL_COMMAND_LABEL = "CANCEL_COMMAND_LABEL";
	public static final String START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL = "START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL";
	public static final String CONFIG_SETTINGS_PROFILE_TITLE = "CONFIG_SETTINGS_PROFILE_TITLE";
	public static final String CONFIG_DIALOG_MANDATOR_FIELD_LABEL = "CONFIG_DIALOG_MANDATOR_FIELD_LABEL";
	public static final String CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL = "CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL";
	public static final String CONFIG_DIALOG_USER_FIELD_LABEL = "CONFIG_DIALOG_USER_FIELD_LABEL";
	public static final String CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL = "CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL";
	public static final String CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION = "CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION";

	private static Context context;
	private static String systemLanguage = Locale.getDefault().getLanguage();
	private static Properties texts = new Properties();

	/**
	 * Called once when the app starts; reads the texts of the system language.
	 */
	public static void load(Context ctx) {
		context = ctx.getApplicationContext();
		setSystemLanguage(systemLanguage);
	}

	public static String getI18NText(String key) {
		return texts.getProperty(key, key);
	}

	public static String getSystemLanguage() {
		return systemLanguage;
	}

	public static void setSystemLanguage(String lang) {
		systemLanguage = lang;
		if (context == null) {
			return;
		}
		Properties loaded = new Properties();
		for (String l : new String[] { lang, "en" }) {
			try (InputStreamReader in = new InputStreamReader(
					context.getAssets().open("i18n_" + l + ".properties"), StandardCharsets.UTF_8)) {
				loaded.load(in);
				break;
			} catch (Exception e) {
				// no texts for this language: the next one is tried
			}
		}
		texts = loaded;
	}
}
