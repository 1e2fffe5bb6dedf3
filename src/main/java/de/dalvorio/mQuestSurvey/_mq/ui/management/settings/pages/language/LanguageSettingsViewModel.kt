package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl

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
    val uiState: StateFlow<LanguageViewModelUiState> = state
        .map(LanguageViewModelState::toUiState)
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    init {
        val availableProjectLanguages = projectLanguages()
        val availableAppLanguages = appLanguages()

        var projectLanguage = getProjectLanguage(propertiesDAO)
        // A stored project language that is no longer offered is replaced by the first available
        // one and written back. Both sources yield at least one element, since split always
        // returns one, so first() cannot fail.
        if (!availableProjectLanguages.contains(projectLanguage)) {
            projectLanguage = availableProjectLanguages.first()
            propertiesDAO.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, projectLanguage.key, true)
        }

        state.update {
            it.copy(
                projectLanguage = projectLanguage,
                availableProjectLanguages = availableProjectLanguages,
                appLanguage = getAppLanguage(propertiesDAO),
                availableAppLanguages = availableAppLanguages,
                adaptAppLanguageToProjectLanguage = getAdaptAppLanguageToProjectLanguage(propertiesDAO)
            )
        }
    }

    fun saveProjectLanguage(language: Language) {
        // The in-memory state changes first, then the same property key read at startup is
        // written.
        state.update { it.copy(projectLanguage = language) }
        propertiesDAO.setUTF(MQuestConfiguration.QUESTIONING_LANGUAGE, language.key, true)
    }

    fun saveAppLanguage(language: Language) {
        state.update { it.copy(appLanguage = language) }
        propertiesDAO.setUTF(MQuestConfiguration.APPLICATION_LANGUAGE, language.key, true)
        // Only the app language is applied to I18NTexts right away. The project language is only
        // stored.
        I18NTexts.setSystemLanguage(language.key)
    }

    fun saveAdaptAppLanguageToProjectLanguage(flag: Boolean) {
        state.update { it.copy(adaptAppLanguageToProjectLanguage = flag) }
        setAdaptAppLanguageToProjectLanguage(propertiesDAO, flag)
    }

    /**
     * Questionnaire languages win. If they are null or empty, the space-separated configured list
     * is used, e.g. "de en" gives two languages.
     */
    private fun projectLanguages(): List<Language> =
        (ManagementControl.instance()
            .allQnnaireLanguages
            ?.toList()
            ?.takeIf(List<String>::isNotEmpty)
            ?: MQuestConfiguration.qningLanguages.split(" "))
            .map { toLanguage(it) }

    private fun appLanguages(): List<Language> = MQuestConfiguration.appLanguages.split(" ").map(::toLanguage)
}
