/*
 * View model that loads, checks and stores three language settings: the questioning language, the
 * app language and the flag that ties them. On construction it builds the lists of available
 * languages and reads the stored values through the DAO extension properties below. It replaces a
 * stored project language that is not on its list, then fills a private mutable state. The public
 * uiState maps that state to the UI model. Each save method updates the state first and then
 * writes through the DAO; saving the app language also switches the I18NTexts system language.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.tools.LanguageTools

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class LanguageSettingsViewModel @Inject constructor(
    private val propertiesDAO: IMQuestPropertiesDAO,
): ViewModel() {
    private val state = MutableStateFlow(LanguageViewModelState())
    /**
     * stateIn with Eagerly starts collecting in viewModelScope right away. Its initial value is
     * computed before init runs, so it starts from the default state; the update in init then
     * emits the loaded values.
     */
    val uiState: StateFlow<LanguageViewModelUiState> = state
        .map(LanguageViewModelState::toUiState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    init {
        val availableProjectLanguages = projectLanguages()
        val availableAppLanguages = appLanguages()

        var projectLanguage = propertiesDAO.projectLanguage
        if (!availableProjectLanguages.contains(projectLanguage)) {
            // first() needs a non-empty list. For example, a stored "fr" with languages [de, en]
            // becomes de.
            projectLanguage = availableProjectLanguages.first()
            // The corrected value is written back so the stored setting matches what the screen
            // shows.
            propertiesDAO.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, projectLanguage.key, true)
        }

        state.update {
            it.copy(
                projectLanguage = projectLanguage,
                availableProjectLanguages = availableProjectLanguages,
                appLanguage = propertiesDAO.appLanguage,
                availableAppLanguages = availableAppLanguages,
                adaptAppLanguageToProjectLanguage = propertiesDAO.adaptAppLanguageToProjectLanguage
            )
        }
    }

    fun saveProjectLanguage(language: Language) {
        state.update { it.copy(projectLanguage = language) }
        propertiesDAO.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, language.key, true)
    }

    fun saveAppLanguage(language: Language) {
        state.update { it.copy(appLanguage = language) }
        propertiesDAO.setUTF(MQuestConfiguration.APPLICATION_LANGUAGE, language.key, true)
        // Display names already in the state were rendered in the previous system language when
        // they were built. They are not rebuilt here.
        I18NTexts.setSystemLanguage(language.key)
    }

    fun saveAdaptAppLanguageToProjectLanguage(flag: Boolean) {
        state.update { it.copy(adaptAppLanguageToProjectLanguage = flag) }
        propertiesDAO.adaptAppLanguageToProjectLanguage = flag
    }

    /**
     * Questionnaire languages are preferred. When that collection is null or empty, the configured
     * space-separated list is used instead; for example, "de en" gives [de, en].
     */
    private fun projectLanguages(): List<Language> =
        (ManagementControl.instance()
            .allQnnaireLanguages
            ?.toList()
            ?.takeIf(List<String>::isNotEmpty)
            ?: MQuestConfiguration.qningLanguages.split(" "))
            .map { it.toLanguage() }

    private fun appLanguages(): List<Language> = MQuestConfiguration.appLanguages.split(" ").map { it.toLanguage() }
}

/**
 * Pairs the language key with a display name rendered in the current system language.
 */
private fun String.toLanguage(): Language {
    return Language(
        this,
        LanguageTools.it.displayLanguage(this, I18NTexts.getSystemLanguage()).summary()
    )
}

/**
 * When no value is stored, the current system language key is used.
 */
private val IMQuestPropertiesDAO.projectLanguage: Language
    get() {
        return (getUTF(
            MQuestConfiguration.QUESTIONING_LANGUAGE,
            true,
            false
        ) ?: I18NTexts.getSystemLanguage()).toLanguage()
    }

private val IMQuestPropertiesDAO.appLanguage: Language
    get() {
        return (getUTF(
            MQuestConfiguration.APPLICATION_LANGUAGE,
            true,
            false
        ) ?: I18NTexts.getSystemLanguage()).toLanguage()
    }

/**
 * Both the getter and the setter use the same configuration key, so a value set here is what the
 * next read returns.
 */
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
