/*
 * Sets up the app's shared services when the process starts, before any screen runs.
 */
package de.dalvorio.mQuestSurvey

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.tools.StartTools
import de.dalvorio.mQuestSurvey.engine.AndroidQuestioningBaseFactory

@HiltAndroidApp(Application::class)
class MQuestSurveyApp : Hilt_MQuestSurveyApp() {
    override fun onCreate() {
        super.onCreate()
        // The factory comes first: the last step reads its properties DAO, and the other steps'
        // code reaches the settings through it.
        AbstractQuestioningBaseFactory.setInstance(AndroidQuestioningBaseFactory(this))
        I18NTexts.load(this)
        // Stores the application context that allQnnaireLanguages later needs to find the
        // questionnaire files.
        ManagementControl.init(this)
        StartTools.loadConfiguration(AbstractQuestioningBaseFactory.getInstance().propertiesDAO)
    }
}
