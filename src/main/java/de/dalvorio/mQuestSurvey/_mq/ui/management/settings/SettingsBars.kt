/*
 * Small Compose pieces shared by the settings pages: a Material 3 top bar with a plain text title,
 * the localized OK and error-dialog labels, and the language page bound to a view model scoped to
 * its activity.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import androidx.activity.ComponentActivity
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language.LanguageSettings
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language.LanguageSettingsViewModel
import de.dalvorio.mQuestSurvey.ui.utils.getActivity

/**
 * TopAppBar is an experimental Material 3 API, hence the opt-in; the caller fills the title slot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StandardToolbar(title: @Composable () -> Unit) = TopAppBar(title = title)

@Composable
fun ToolbarTitle(title: String) = Text(title)

/**
 * Both labels are looked up through I18NTexts on each call, not cached.
 */
internal fun getOkLabel(): String = I18NTexts.getI18NText(I18NTexts.OK_COMMAND_LABEL)

internal fun getErrorDialogTitle(): String = I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE")

/** The language page with its view model from the activity's Hilt factory. */
@Composable
fun LanguageSelection() {
    // The cast fails if the activity found for the composition's context is not a
    // ComponentActivity.
    val activity = LocalContext.current.getActivity() as ComponentActivity
    // Passing the activity as the store owner scopes the view model to it, so every use within
    // that activity shares one LanguageSettingsViewModel.
    LanguageSettings(viewModel<LanguageSettingsViewModel>(activity))
}
