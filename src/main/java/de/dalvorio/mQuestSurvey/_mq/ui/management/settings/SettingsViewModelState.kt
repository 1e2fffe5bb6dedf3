/*
 * Holds the settings screen's internal state with starting defaults, and copies it into a
 * SettingsUiState for display.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings

import de.dalvorio.mQuest.base.ui.StartScreenCmds

/**
 * The defaults are an empty username, FontSize(0), every available font size, three toggles off,
 * no backup running and no error.
 */
internal data class SettingsViewModelState(
    val username: String = "",
    val fontSize: FontSize = FontSize(0),
    val availableFontSizes: List<FontSize> = FontSize.getAllAvailable(),
    val syncAutomatically: Boolean = false,
    val receivePushNotifications: Boolean = false,
    val useExternScannerApp: Boolean = false,
    val menuVisibility: StartScreenCmds.Visibility = StartScreenCmds.Visibility.setup(),
    val backupInProgress: Boolean = false,
    val error: String? = null
) {
    /**
     * All nine fields are copied unchanged, so a new field must also be passed here to reach
     * SettingsUiState.
     */
    fun toUiState(): SettingsUiState = SettingsUiState(
        username = username,
        fontSize = fontSize,
        availableFontSizes = availableFontSizes,
        syncAutomatically = syncAutomatically,
        receivePushNotifications = receivePushNotifications,
        useExternScannerApp = useExternScannerApp,
        menuVisibility = menuVisibility,
        backupInProgress = backupInProgress,
        error = error
    )
}
