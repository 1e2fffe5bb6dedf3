package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

/**
 * Empty codes and empty lists stand in for "not loaded yet". Outside the view model this type is
 * used only through toUiState.
 */
internal data class LanguageViewModelState(
    val projectLanguage: Language = Language("", ""),
    val availableProjectLanguages: List<Language> = emptyList(),
    val appLanguage: Language = Language("", ""),
    val availableAppLanguages: List<Language> = emptyList(),
    val adaptAppLanguageToProjectLanguage: Boolean = false,
) {
    fun toUiState(): LanguageViewModelUiState = LanguageViewModelUiState(
        projectLanguage = projectLanguage,
        availableProjectLanguages = availableProjectLanguages,
        appLanguage = appLanguage,
        availableAppLanguages = availableAppLanguages,
        adaptAppLanguageToProjectLanguage = adaptAppLanguageToProjectLanguage
    )
}
