@file:JvmName("ServerSettingsViewModelKt")

package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO

/**
 * Matches the stored key exactly. Any unknown key yields null.
 */
private fun String.toProfile(): Profile? =
    Profile.allAvailable.find { this == it.key }

/**
 * A missing or unrecognized stored profile gives null.
 */
internal fun getProfile(propertiesDAO: IMQuestPropertiesDAO): Profile? =
    propertiesDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false)?.toProfile()

internal fun setProfile(propertiesDAO: IMQuestPropertiesDAO, value: Profile?) {
    // A null profile stores a null key, which reads back as no profile.
    propertiesDAO.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, value?.key, true)
}

internal fun getTenant(propertiesDAO: IMQuestPropertiesDAO): String = propertiesDAO.mandator

internal fun setTenant(propertiesDAO: IMQuestPropertiesDAO, value: String?) {
    propertiesDAO.setUTF(MQuestConfigurationKeys.MANDATOR_ID, value, true)
}

internal fun getSyncAutomatically(propertiesDAO: IMQuestPropertiesDAO): Boolean =
    propertiesDAO.getBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, false)

internal fun setSyncAutomatically(propertiesDAO: IMQuestPropertiesDAO, value: Boolean) {
    propertiesDAO.setBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, value, true)
}
