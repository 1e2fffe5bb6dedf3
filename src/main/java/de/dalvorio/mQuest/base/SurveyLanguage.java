package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

public class SurveyLanguage {

	/**
	 * Switches the app's texts to the questioning language when the settings ask for it.
	 */
	public static void adaptAppLanguage(IMQuestPropertiesDAO propertiesDAO, String language) {
		if (language != null && propertiesDAO.getBoolean("adapt_app_lang_to_qning_lang", true, false)) {
			I18NTexts.setSystemLanguage(language);
		}
	}
}
