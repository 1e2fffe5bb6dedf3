/*
 * Shows and edits the server connection settings as a Compose screen driven by the view model's
 * uiState flow. A profile selector and four input rows each take their value and enabled flag from
 * that state and pass edits back through a save method on the view model. A floating button runs a
 * sync test command built on the hosting activity. The label texts are getter properties.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.InputRow
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.Selectable
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.SelectionRow
import de.dalvorio.mQuestSurvey.sync.SyncTestCommand
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand
import de.dalvorio.mQuestSurvey.ui.theme.primaryColor
import de.dalvorio.mQuestSurvey.ui.utils.getActivity

@Composable
fun ServerSettings(viewModel: ServerSettingsViewModel) {
    // The context is read here, during composition, so the button's click lambda can use it later
    // outside composition.
    val context = LocalContext.current
    // The by delegate reads the collected value, so any new uiState emission recomposes the rows
    // below.
    val state by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = { ServerSettingsTopBar() },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { testQuestServerSettings(context) },
                containerColor = primaryColor,
            ) {
                Text(questServerSettingsTitle)
            }
        },
        content = { contentPadding ->
            Column(
                modifier = Modifier
                    .padding(contentPadding)
                    .verticalScroll(rememberScrollState())
            ) {
                // Each row gets the current value, its enabled flag and a method reference into
                // the view model that stores the edited value.
                SelectionRow(profileTitle, state.availableProfiles, state.profile, state.profileEnabled, viewModel::saveProfile)
                InputRow(mandatorTitle, state.mandator, state.mandatorEnabled, false, viewModel::saveMandator)
                InputRow(hostTitle, state.host, state.hostEnabled, false, viewModel::saveHost)
                InputRow(usernameTitle, state.username, state.usernameEnabled, false, viewModel::saveUsername)
                // Only the password row passes true as the fourth argument; the other three pass
                // false.
                InputRow(passwordTitle, state.password, state.passwordEnabled, true, viewModel::savePassword)
                // The note is only added while a session is active; the input rows above are
                // rendered either way.
                if (state.activeSession) {
                    Text(
                        cannotApplyConfigWithActiveSessionNote,
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = Color.Gray,
                        fontSize = 13.sp,
                        lineHeight = 15.sp,
                    )
                }
            }
        }
    )
}

/**
 * Builds a SyncTestCommand on the activity found from the given context and starts it.
 */
internal fun testQuestServerSettings(context: Context) {
    val activity = context.getActivity()
    val command = SyncTestCommand(activity)
    // Confirming a failed test does nothing further
    command.setConfirmErrorCommand(object : AbstractMQuestCommand<Any, Any>(activity) {
        // Left empty on purpose.
        override fun runCmd() {}
    })
    // The error command is set before this call, so it is already attached when the test runs.
    command.startCommand()
}

/**
 * Each of these getters fetches its text from I18NTexts on every read instead of storing it once.
 */
internal val questServerSettingsTitle get() = I18NTexts.getI18NText(I18NTexts.START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL)
private val profileTitle get() = I18NTexts.getI18NText(I18NTexts.CONFIG_SETTINGS_PROFILE_TITLE)
private val mandatorTitle get() = I18NTexts.getI18NText(I18NTexts.CONFIG_DIALOG_MANDATOR_FIELD_LABEL)
private val hostTitle get() = I18NTexts.getI18NText(I18NTexts.CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL)
private val usernameTitle get() = I18NTexts.getI18NText(I18NTexts.CONFIG_DIALOG_USER_FIELD_LABEL)
private val passwordTitle get() = I18NTexts.getI18NText(I18NTexts.CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL)
private val cannotApplyConfigWithActiveSessionNote get() = I18NTexts.getI18NText(I18NTexts.CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION)
