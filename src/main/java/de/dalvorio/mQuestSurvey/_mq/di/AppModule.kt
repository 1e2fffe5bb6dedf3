/*
 * Gives Hilt's app-wide component the properties DAO, a string encoder built on it and the auth
 * helper.
 */
package de.dalvorio.mQuestSurvey._mq.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import de.dalvorio.core.mese.security.CxStringEncoder
import de.dalvorio.core.mese.security.ICxStringEncoder
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * Unscoped, so each injection asks the factory, which MQuestSurveyApp sets up in onCreate.
     */
    @Provides
    fun propertiesDAO(): IMQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().propertiesDAO

    /**
     * A new encoder for each injection, built on the injected DAO.
     */
    @Provides
    fun stringEncoder(propertiesDAO: IMQuestPropertiesDAO): ICxStringEncoder = CxStringEncoder(propertiesDAO)

    /**
     * Given the application context, so the helper never holds an activity.
     */
    @Provides
    fun authHelper(@ApplicationContext context: Context) = AuthHelper(context)
}
