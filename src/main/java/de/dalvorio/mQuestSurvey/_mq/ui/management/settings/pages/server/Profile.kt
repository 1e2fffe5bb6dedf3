/*
 * Sealed set of server profiles offered as choices in the app settings, each pairing a stored key
 * with a display label looked up through I18NTexts.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server

import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey._mq.ui.management.settings.components.Selectable

/**
 * Profile in the AppSettings.
 */
sealed class Profile(
    val key: String,
    override val displayValue: String
) : Selectable {

    companion object {
        /**
         * Holds Showcase, Manual and OIDC in that order; None is left out, so it is never offered
         * as a choice.
         */
        val allAvailable: List<Profile> = listOf(
            Showcase,
            Manual,
            OIDC
        )
    }

    object Showcase :
        Profile("showcase", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_SHOWCASE"))

    object Manual :
        Profile("manual", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_MANUAL"))

    object OIDC :
        Profile("oidc", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_OPENID_CONNECT_KEY"))

    object None : Profile("", "")

}
