/*
 * Compose screen for the language settings: a top bar with a localized title above a scrollable
 * column of two selection rows and one switch. Every control reads its value from the view model's
 * ui state and sends the user's change back through a matching save method. That method updates
 * the view model's state flow, which emits again and recomposes this screen with the new value.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SelectionRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SwitchRow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageSettings(
    viewModel: LanguageSettingsViewModel,
) {
    // collectAsState subscribes to the StateFlow and starts with its current value, so every later
    // emission recomposes the screen with fresh settings.
    val settings by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = getLanguagePreferencesTitle()) })
        }
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .padding(contentPadding)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            SelectionRow(
                title = getQuestioningLanguageText(),
                options = settings.availableProjectLanguages,
                selected = settings.projectLanguage,
            ) {
                // The callback receives the chosen option; the row shows it as selected only once
                // the view model has updated its state and that state flows back in.
                viewModel.saveProjectLanguage(it)
            }
            SelectionRow(
                title = getAppLanguageText(),
                options = settings.availableAppLanguages,
                selected = settings.appLanguage,
            ) {
                viewModel.saveAppLanguage(it)
            }
            SwitchRow(
                title = getAdaptLanguageText(),
                description = getAdaptLanguageDescription(),
                checked = settings.adaptAppLanguageToProjectLanguage
            ) {
                viewModel.saveAdaptAppLanguageToProjectLanguage(it)
            }
        }
    }
}


/**
 * Each of these helpers looks up its label in I18NTexts at call time, so the labels follow
 * whatever system language is set when the screen recomposes.
 */
private fun getLanguagePreferencesTitle(): String =
    I18NTexts.getI18NText("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL")

private fun getQuestioningLanguageText(): String = I18NTexts.getI18NText("CONFIG_DIALOG_QNING_LANGUAGE_FIELD_LABEL")
private fun getAppLanguageText(): String = I18NTexts.getI18NText("CONFIG_DIALOG_APP_LANGUAGE_FIELD_LABEL")
private fun getAdaptLanguageText(): String = I18NTexts.getI18NText("CONFIG_DIALOG_ADAPT_APP_LANG_TO_QNING_LANG_FIELD_LABEL")
private fun getAdaptLanguageDescription(): String = I18NTexts.getI18NText("CONFIG_DIALOG_ADAPT_APP_LANG_TO_QNING_LANG_SUMMARY_LABEL")
