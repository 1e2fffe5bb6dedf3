package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

/**
 * An internal representation of the view model's internal state, which can be converted into a
 * [ServerSettingsUiState] via [toUiState].
 */
internal data class ServerSettingsViewModelState(
    val profile: Profile = Profile.None,
    val availableProfiles: List<Profile> = emptyList(),
    val profileEnabled: Boolean = true,
    val mandator: String = "",
    val mandatorEnabled: Boolean = true,
    val host: String = "",
    val hostEnabled: Boolean = true,
    val username: String = "",
    val usernameEnabled: Boolean = true,
    val password: String = "",
    val passwordEnabled: Boolean = true,
    val activeSession: Boolean = false,
) {
    /**
     * Recomputed from [profile] on every read, so each copy reflects its own profile. With the
     * default Profile.None it is true. [toUiState] does not pass it on, so it is only visible
     * inside this state.
     */
    val currentProfileIsNotOidc get() = profile != Profile.OIDC

    /**
     * Converts this [ServerSettingsViewModelState] into a
     * [ServerSettingsUiState] for the UI layer.
     */
    fun toUiState(): ServerSettingsUiState =
        ServerSettingsUiState(
            profile = profile,
            availableProfiles = availableProfiles,
            profileEnabled = profileEnabled,
            mandator = mandator,
            mandatorEnabled = mandatorEnabled,
            host = host,
            hostEnabled = hostEnabled,
            username = username,
            usernameEnabled = usernameEnabled,
            password = password,
            passwordEnabled = passwordEnabled,
            activeSession = activeSession,
        )
}
