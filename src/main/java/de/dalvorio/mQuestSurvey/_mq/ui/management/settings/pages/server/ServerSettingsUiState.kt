/*
 * Holds the server settings screen state, pairing each setting value with its own enabled flag and
 * noting whether a session is active.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

/**
 * As a data class, copy() can replace one field while keeping the rest.
 */
data class ServerSettingsUiState(
    val profile: Profile,
    val availableProfiles: List<Profile>,
    val profileEnabled: Boolean,

    val mandator: String,
    val mandatorEnabled: Boolean,

    val host: String,
    val hostEnabled: Boolean,

    val username: String,
    val usernameEnabled: Boolean,

    val password: String,
    val passwordEnabled: Boolean,

    val activeSession: Boolean,
)
