/*
 * Holds the hub's settings screen: a private mutable state is seeded from the stored properties
 * and mapped through toUiState into the SettingsUiState the screen observes. Each change handler
 * first updates that state and then writes the new value to the properties, so the screen reflects
 * a change before the write. createBackup marks a backup as running and reports an IOException
 * through the error field until resetError clears it. reloadMenuVisibility only refreshes the
 * in-memory start-menu visibility.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuest.base.ui.StartScreenCmds
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.getSyncAutomatically
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.setSyncAutomatically
import de.dalvorio.mQuestSurvey.utils.DataBackup
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Immutable snapshot the settings screen renders; error holds the text of the last failed backup
 * until resetError.
 */
data class SettingsUiState(
    val username: String,
    val fontSize: FontSize,
    val availableFontSizes: List<FontSize>,
    val syncAutomatically: Boolean,
    val receivePushNotifications: Boolean,
    val useExternScannerApp: Boolean,
    val menuVisibility: StartScreenCmds.Visibility,
    val backupInProgress: Boolean,
    val error: String?,
)

/**
 * The settings of the hub, each stored in the properties as soon as it changes.
 */
class SettingsViewModel @Inject constructor(
    private val propertiesDAO: IMQuestPropertiesDAO,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    /**
     * Read once at construction: the font size falls back to 18 when none is stored, and a stored
     * value that is not an integer makes toInt throw NumberFormatException here.
     */
    private val state = MutableStateFlow(
        SettingsViewModelState(
            username = propertiesDAO.getUTF(MQuestConfigurationKeys.INTERVIEWER, true, true),
            fontSize = FontSize(propertiesDAO.getUTF(MQuestConfigurationKeys.FONT_SIZE, true, false)?.toInt() ?: 18),
            syncAutomatically = getSyncAutomatically(propertiesDAO),
            receivePushNotifications = propertiesDAO.getBoolean(MQuestConfigurationKeys.RECEIVE_PUSH_NOTIFICATIONS, true, false),
            useExternScannerApp = propertiesDAO.getBoolean(MQuestConfigurationKeys.USE_EXTERN_SCANNER_APP, true, false),
        )
    )
    /**
     * Started eagerly with the current state as initial value, so uiState.value is valid at once
     * and each state update maps to a new SettingsUiState.
     */
    val uiState: StateFlow<SettingsUiState> = state.map { it.toUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, state.value.toUiState())

    fun fontSizeSelected(size: FontSize) {
        state.update { it.copy(fontSize = size) }
        // The size is stored as decimal text, e.g. 20 becomes "20", which the constructor reads
        // back with toInt.
        propertiesDAO.setUTF(MQuestConfigurationKeys.FONT_SIZE, size.value.toString(), true)
    }

    fun syncAutomaticallyChanged(value: Boolean) {
        state.update { it.copy(syncAutomatically = value) }
        // Persisted through the server page's helper, which also supplies the initial value.
        setSyncAutomatically(propertiesDAO, value)
    }

    fun pushNotificationsChanged(value: Boolean) {
        state.update { it.copy(receivePushNotifications = value) }
        propertiesDAO.setBoolean(MQuestConfigurationKeys.RECEIVE_PUSH_NOTIFICATIONS, value, true)
    }

    fun externScannerAppChanged(value: Boolean) {
        state.update { it.copy(useExternScannerApp = value) }
        propertiesDAO.setBoolean(MQuestConfigurationKeys.USE_EXTERN_SCANNER_APP, value, true)
    }

    fun saveUsername(name: String) {
        state.update { it.copy(username = name) }
        propertiesDAO.setUTF(MQuestConfigurationKeys.INTERVIEWER, name, true)
    }

    /** Returns the path of the new backup, or null with the error in the state. */
    fun createBackup(): String? {
        state.update { it.copy(backupInProgress = true) }
        return try {
            // DataBackup.create runs synchronously on the calling thread, between setting and
            // clearing the in-progress flag.
            DataBackup.create(context).path
        } catch (e: IOException) {
            // Only IOException is caught; any other exception still passes through finally, which
            // clears the flag, and then propagates.
            state.update { it.copy(error = e.toString()) }
            null
        } finally {
            state.update { it.copy(backupInProgress = false) }
        }
    }

    fun resetError() {
        state.update { it.copy(error = null) }
    }

    fun reloadMenuVisibility() {
        // Only the in-memory state changes; nothing is written to the properties.
        state.update { it.copy(menuVisibility = StartScreenCmds.Visibility.setup()) }
    }
}
