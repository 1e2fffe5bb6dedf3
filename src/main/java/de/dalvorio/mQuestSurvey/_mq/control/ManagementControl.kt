package de.dalvorio.mQuestSurvey._mq.control

import android.content.Context
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys

/**
 * The app's connection settings as the sync and the settings screens need them.
 */
class ManagementControl private constructor() {
    private val dao get() = AbstractQuestioningBaseFactory.getInstance().propertiesDAO

    /** The languages of the loaded questionnaires; null until questionnaires are kept on the device. */
    val allQnnaireLanguages: Array<String>? get() = null

    fun authViaOidc(context: Context) = dao.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false) == "oidc"

    fun getHostConfig(context: Context): String = dao.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true)

    /** The gateway's base URL: the host setting, with https unless it names its scheme. */
    fun gatewayUrl(context: Context): String = getHostConfig(context).let { if ("://" in it) it else "https://$it" }

    companion object {
        private val instance = ManagementControl()

        @JvmStatic
        fun instance() = instance
    }
}
