package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey._mq.tools.LanguageTools

/**
 * Pairs the stored code with its name in the system language. The Language then keeps the raw code
 * next to a readable label.
 */
private fun String.toLanguage(): Language {
    return Language(
        this,
        LanguageTools.it.displayLanguage(this, I18NTexts.getSystemLanguage()).summary()
    )
}

/**
 * Computed on every access, not cached. Each read goes back to the DAO and builds a new Language.
 */
private val IMQuestPropertiesDAO.projectLanguage: Language
    get() {
        return getUTF(
            MQuestConfiguration.QUESTIONING_LANGUAGE,
            true,
            false
        ).toLanguage()
    }

private val IMQuestPropertiesDAO.appLanguage: Language
    get() {
        return getUTF(
            MQuestConfiguration.APPLICATION_LANGUAGE,
            true,
            false
        ).toLanguage()
    }

private var IMQuestPropertiesDAO.adaptAppLanguageToProjectLanguage: Boolean
    get() {
        return getBoolean(
            MQuestConfiguration.ADAPT_APP_LANG_TO_QNING_LANG,
            true,
            false
        )
    }
    set(value) {
        setBoolean(
            MQuestConfiguration.ADAPT_APP_LANG_TO_QNING_LANG,
            value, true
        )
    }
