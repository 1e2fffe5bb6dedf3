/*
 * Keeps settings in one private SharedPreferences file and global variables in another, every
 * value as a string. Booleans pass through their text form, so a missing value reads as false. The
 * scope arguments are accepted but not used, and writes go through apply(), which updates memory
 * at once and disk in the background.
 */
package de.dalvorio.mQuestSurvey.engine;

import android.content.Context;
import android.content.SharedPreferences;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Map;

/**
 * The app's settings and global variables in SharedPreferences; texts through I18NTexts.
 */
public class AndroidPropertiesDAO implements IMQuestPropertiesDAO {

	private final SharedPreferences props;
	private final SharedPreferences globalVars;

	public AndroidPropertiesDAO(Context context) {
		props = context.getSharedPreferences("mquest_properties", Context.MODE_PRIVATE);
		globalVars = context.getSharedPreferences("mquest_globalvars", Context.MODE_PRIVATE);
	}

	@Override
	public String getI18NText(String key) {
		return I18NTexts.getI18NText(key);
	}

	@Override
	public String getUTF(String key, boolean scope, boolean emptyIfMissing) {
		// emptyIfMissing picks the default: "" when true, null when false.
		return props.getString(key, emptyIfMissing ? "" : null);
	}

	@Override
	public void setUTF(String key, String value, boolean scope) {
		props.edit().putString(key, value).apply();
	}

	@Override
	public boolean getBoolean(String key, boolean scope1, boolean scope2) {
		// Boolean.parseBoolean ignores case and returns false for null or any text but "true", so
		// a missing key reads as false.
		return Boolean.parseBoolean(getUTF(key, scope1, scope2));
	}

	@Override
	public void setBoolean(String key, boolean value, boolean scope) {
		setUTF(key, String.valueOf(value), scope);
	}

	@Override
	public String getMandator() {
		// Gives an empty string rather than null when no mandator id is stored.
		return props.getString(MQuestConfigurationKeys.MANDATOR_ID, "");
	}

	@Override
	public void setGlobalVarValue(String name, String value) {
		globalVars.edit().putString(name, value).apply();
	}

	@Override
	public String getGlobalVarValue(String name) {
		return globalVars.getString(name, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, String> getGlobalVars() {
		// The unchecked cast holds while only setGlobalVarValue writes this file, since it stores
		// nothing but strings.
		return (Map<String, String>) globalVars.getAll();
	}
}
