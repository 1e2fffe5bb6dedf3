package de.dalvorio.mQuest.base.dao;

import java.util.Map;

/**
 * The engine's and the app's key/value settings, global variables and texts.
 */
public interface IMQuestPropertiesDAO {

	String getI18NText(String key);

	/**
	 * Returns the value, or when the key is not set "" if emptyIfMissing, else null. The first flag
	 * names a scope; the app keeps one scope for all keys.
	 */
	String getUTF(String key, boolean scope, boolean emptyIfMissing);

	void setUTF(String key, String value, boolean scope);

	/**
	 * Reads the text stored by setBoolean ("true"/"false"); false when not set.
	 */
	boolean getBoolean(String key, boolean scope1, boolean scope2);

	void setBoolean(String key, boolean value, boolean scope);

	String getMandator();

	void setGlobalVarValue(String name, String value);

	/**
	 * Null when the global variable is not set.
	 */
	String getGlobalVarValue(String name);

	Map<String, String> getGlobalVars();
}
