/*
 * Immutable language settings snapshot for the UI, copied field by field from
 * LanguageViewModelState.toUiState.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

/**
 * No field has a default, so every value must be passed explicitly when constructing.
 */
data class LanguageViewModelUiState(
    val projectLanguage: Language,
    val availableProjectLanguages: List<Language>,
    val appLanguage: Language,
    val availableAppLanguages: List<Language>,
    val adaptAppLanguageToProjectLanguage: Boolean
)
