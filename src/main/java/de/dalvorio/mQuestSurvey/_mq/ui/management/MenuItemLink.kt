package de.dalvorio.mQuestSurvey._mq.ui.management

import android.content.Context
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.MQuestConfiguration

/** The start menu's web link, the address of MQuestConfiguration.webLinkUrl. */
class MenuItemLink private constructor() {
    val url: String get() = MQuestConfiguration.webLinkUrl

    /** The item's label; null while no address is set. */
    fun label(context: Context): String? = if (url.isEmpty()) null else I18NTexts.getI18NText("START_SCREEN_WEB_LINK_COMMAND_LABEL")

    companion object {
        private val instance = MenuItemLink()

        fun getInstance() = instance
    }
}
