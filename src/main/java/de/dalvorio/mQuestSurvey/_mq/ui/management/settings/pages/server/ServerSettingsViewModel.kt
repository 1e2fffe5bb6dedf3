/*
 * Backs the server settings page: it keeps the profile, mandator, host, username and password
 * together with per-field enabled flags in one private MutableStateFlow, and publishes them as
 * uiState. Construction loads these values from propertiesDAO, and every save updates the state
 * and then writes the value back to the DAO. Choosing a profile other than Manual loads that
 * profile's QuestServerClientSettings and overwrites every field. While currentProfileIsNotOidc
 * holds, changing a field to a different value switches the profile back to Manual. The top-level
 * helpers read and write the profile, tenant and auto-sync keys.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.dalvorio.core.mese.security.ICxStringEncoder
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.config.QuestServerClientSettings
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey._mq.di.AuthHelper
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class ServerSettingsViewModel @Inject constructor(
    private val propertiesDAO: IMQuestPropertiesDAO,
    private val cxStringEncoder: ICxStringEncoder,
    private val authHelper: AuthHelper,
) : ViewModel() {
    private val state = MutableStateFlow(ServerSettingsViewModelState())
    /**
     * SharingStarted.Eagerly starts the mapping when the ViewModel is built, and the seed from
     * state.value means collectors get a value right away.
     */
    val uiState: StateFlow<ServerSettingsUiState> = state.map { it.toUiState() }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        state.value.toUiState(),
    )

    init {
        // A missing stored profile, or a key that matches no entry in Profile.allAvailable, falls
        // back to Manual.
        val profile = getProfile(propertiesDAO) ?: Profile.Manual
        val isOidc = profile == Profile.OIDC
        state.update {
            it.copy(
                profile = profile,
                availableProfiles = Profile.allAvailable,
                mandator = getTenant(propertiesDAO),
                host = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true),
                username = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true),
                activeSession = isOidc && authHelper.token.hasValidRefreshToken(),
            )
        }
        // Only OIDC adjusts the enabled flags here, because its flags depend on the token; other
        // profiles keep the defaults from ServerSettingsViewModelState.
        if (isOidc) {
            enableOptions(profile)
        }
    }

    /**
     * The state is updated before applyProfile, which may then overwrite the fields with the
     * profile's settings; the profile key itself is persisted last.
     */
    fun saveProfile(profile: Profile) {
        state.update { it.copy(profile = profile) }
        applyProfile(profile)
        setProfile(propertiesDAO, profile)
    }

    fun saveMandator(mandator: String) {
        // The old value is read before the update below, so the comparison sees the previous
        // mandator; saving the same value again keeps the current profile.
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(true, state.value.mandator, mandator)
        }
        state.update { it.copy(mandator = mandator) }
        setTenant(propertiesDAO, mandator)
    }

    fun saveHost(host: String) {
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(true, state.value.host, host)
        }
        state.update { it.copy(host = host) }
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, host, true)
    }

    fun saveUsername(username: String) {
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(true, state.value.username, username)
        }
        state.update { it.copy(username = username) }
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, username, true)
    }

    fun savePassword(password: String) {
        if (state.value.currentProfileIsNotOidc) {
            setProfileToManual(true, state.value.password, password)
        }
        state.update { it.copy(password = password) }
        _savePassword(password)
    }

    /**
     * Reloads the mandator and username from the DAO after a login has changed them.
     */
    fun refreshAfterAuthentication() {
        val storedMandator = propertiesDAO.mandator
        // Without a stored mandator, fall back to the one from the client settings
        val mandator = if (storedMandator.isNullOrEmpty()) {
            (if (state.value.profile == Profile.Manual) {
                // The Manual profile has no key of its own, so its client settings are read under
                // "localServer".
                QuestServerClientSettings("localServer", propertiesDAO)
            } else {
                QuestServerClientSettings(state.value.profile.key, propertiesDAO)
            }).mandator
        } else {
            storedMandator
        }
        state.update {
            it.copy(
                mandator = mandator,
                username = propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true),
            )
        }
    }

    private fun applyProfile(profile: Profile) {
        if (profile != Profile.Manual) {
            val settings = QuestServerClientSettings(profile.key, propertiesDAO)
            // Showcase always takes its host and mandator from the branding configuration; its
            // user and password are overridden only when the branding values are non-empty,
            // otherwise the stored settings stay.
            if (profile == Profile.Showcase) {
                settings.host = MQuestBrandingConfiguration.mQuestClientShowcaseHost
                settings.mandator = MQuestBrandingConfiguration.mQuestClientShowcaseMandator
                if (MQuestBrandingConfiguration.mQuestClientShowcaseUser.isNotEmpty()) {
                    settings.questServerUser = MQuestBrandingConfiguration.mQuestClientShowcaseUser
                }
                if (MQuestBrandingConfiguration.mQuestClientShowcasePassword.isNotEmpty()) {
                    settings.questServerPassword = MQuestBrandingConfiguration.mQuestClientShowcasePassword
                }
            }
            updateWithSettings(settings, profile)
            enableOptions(profile)
        } else {
            enableOptions(profile)
        }
    }

    /**
     * Example: with checkIfChanged true, host "a" to "b" switches to Manual, while "a" to "a" or
     * any change to null does not; with checkIfChanged false it always switches.
     */
    private fun setProfileToManual(
        checkIfChanged: Boolean,
        oldValue: Any?,
        newValue: Any?,
    ) {
        if ((checkIfChanged && newValue != null && oldValue != newValue) || !checkIfChanged) {
            state.update { it.copy(profile = Profile.Manual) }
            setProfile(propertiesDAO, Profile.Manual)
        }
    }

    /**
     * Copies all four connection fields into the state and persists them, including the auto-sync
     * flag, which is not shown in the state.
     */
    private fun updateWithSettings(settings: QuestServerClientSettings, profile: Profile) {
        state.update {
            it.copy(mandator = settings.mandator, host = settings.host, username = settings.questServerUser,
                password = settings.questServerPassword)
        }
        setTenant(propertiesDAO, settings.mandator)
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, settings.host, true)
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, settings.questServerUser, true)
        setSyncAutomatically(propertiesDAO, settings.isAutoSyncDataAfterQning)
        _savePassword(settings.questServerPassword)
    }

    private fun enableOptions(profile: Profile) {
        state.update {
            when (profile) {
                // With a valid refresh token, OIDC locks all five fields, profile selection
                // included.
                Profile.OIDC -> if (authHelper.token.hasValidRefreshToken()) {
                    it.copy(
                        profileEnabled = false,
                        mandatorEnabled = false,
                        hostEnabled = false,
                        usernameEnabled = false,
                        passwordEnabled = false,
                    )
                } else {
                    // OIDC without a session unlocks mandator and username but keeps password
                    // disabled; the profile and host flags keep their previous values.
                    it.copy(
                        mandatorEnabled = true,
                        usernameEnabled = true,
                        passwordEnabled = false,
                    )
                }

                else -> {
                    // The profile and host flags are not touched here, so they keep whatever value
                    // they had before.
                    it.copy(
                        mandatorEnabled = true,
                        usernameEnabled = true,
                        passwordEnabled = true,
                    )
                }
            }
        }
    }

    private fun _savePassword(password: String) {
        // A non-empty password is encrypted with cxStringEncoder before storage; an empty one
        // stores "" and overwrites any saved password.
        if (password.isNotEmpty()) {
            val encryptedPassword = cxStringEncoder.encrypt(password)
            propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, encryptedPassword, true)
        } else {
            propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true)
        }
    }
}

/**
 * Needs an exact match with a profile key; any other string gives null.
 */
private fun String.toProfile(): Profile? =
    Profile.allAvailable.find { this == it.key }

internal fun getProfile(propertiesDAO: IMQuestPropertiesDAO): Profile? =
    propertiesDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false)?.toProfile()

internal fun setProfile(propertiesDAO: IMQuestPropertiesDAO, value: Profile?) {
    // Passing null stores a null key, which getProfile then reads back as no profile.
    propertiesDAO.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, value?.key, true)
}

/**
 * Reads the mandator property, while setTenant writes MANDATOR_ID.
 */
internal fun getTenant(propertiesDAO: IMQuestPropertiesDAO): String = propertiesDAO.mandator

internal fun setTenant(propertiesDAO: IMQuestPropertiesDAO, value: String?) {
    propertiesDAO.setUTF(MQuestConfigurationKeys.MANDATOR_ID, value, true)
}

/**
 * Reads whether results are uploaded automatically after a questionnaire; updateWithSettings
 * writes this flag from the profile settings.
 */
internal fun getSyncAutomatically(propertiesDAO: IMQuestPropertiesDAO): Boolean =
    propertiesDAO.getBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, false)

internal fun setSyncAutomatically(propertiesDAO: IMQuestPropertiesDAO, value: Boolean) {
    propertiesDAO.setBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, value, true)
}
