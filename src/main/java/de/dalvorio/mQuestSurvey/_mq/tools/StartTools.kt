package de.dalvorio.mQuestSurvey._mq.tools

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import de.dalvorio.core.mese.security.CxStringEncoder
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.config.MQuestConfiguration
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO
import de.dalvorio.mQuestSurvey.zxing.ScanActivity
import java.io.StringReader
import java.util.Properties

object StartTools {
    /** Reads the configuration and sets the texts to the stored app language. */
    fun loadConfiguration(dao: IMQuestPropertiesDAO) {
        MQuestConfiguration.load(dao)
        dao.getUTF(MQuestConfiguration.APPLICATION_LANGUAGE, true, false)?.let(I18NTexts::setSystemLanguage)
    }

    /**
     * Applies a configuration code read by the code reader: its text holds key=value lines, each a
     * setting to store (a gateway password is stored encrypted). The configuration is then read anew.
     */
    @JvmStatic
    fun applyConfigScanResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity) {
        val text = data?.getStringExtra(ScanActivity.SCAN_RESULT)
        if (resultCode != Activity.RESULT_OK || text == null) return
        val dao = AbstractQuestioningBaseFactory.getInstance().propertiesDAO
        val config = Properties().apply { load(StringReader(text)) }
        for (key in config.stringPropertyNames()) {
            val value = config.getProperty(key)
            dao.setUTF(key, if (key == MQuestConfigurationKeys.GATEWAY_PASSWORD) CxStringEncoder(dao).encrypt(value) else value, true)
        }
        loadConfiguration(dao)
        Toast.makeText(activity, I18NTexts.getI18NText("CONFIG_SCAN_APPLIED"), Toast.LENGTH_LONG).show()
    }
}
