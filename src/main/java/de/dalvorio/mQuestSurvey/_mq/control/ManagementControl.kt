package de.dalvorio.mQuestSurvey._mq.control

import android.content.Context
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import java.io.File

/**
 * The app's connection settings and its questionnaires as the sync and the settings screens need
 * them.
 */
class ManagementControl private constructor() {
    private lateinit var context: Context
    private val dao get() = AbstractQuestioningBaseFactory.getInstance().propertiesDAO

    /** The languages of the questionnaires on the device (the files the questionnaire DAO reads). */
    val allQnnaireLanguages: Array<String>?
        get() {
            val questionnaires = AbstractQuestioningBaseFactory.getInstance().questionnaireDAO
            return File(context.filesDir, "questionnaires").list()
                ?.flatMap { id -> runCatching { questionnaires.getQuestionnaire(id, null).languages.asList() }.getOrDefault(emptyList()) }
                ?.distinct()?.toTypedArray()
        }

    fun authViaOidc(context: Context) = dao.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false) == "oidc"

    fun getTenantConfig(context: Context): String = dao.mandator

    fun getHostConfig(context: Context): String = dao.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true)

    /** The gateway's base URL: the host setting, with https unless it names its scheme. */
    fun gatewayUrl(context: Context): String = getHostConfig(context).let { if ("://" in it) it else "https://$it" }

    companion object {
        private val instance = ManagementControl()

        @JvmStatic
        fun instance() = instance

        fun init(context: Context) {
            instance.context = context.applicationContext
        }
    }
}
