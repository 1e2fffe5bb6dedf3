/*
 * Supplies the engine's services on Android: a properties DAO over SharedPreferences, a
 * questionnaire DAO over JSON files, and one EngineDatabase that serves as result, survey-state
 * and task DAO and as transaction manager. All are created once in the constructor and each getter
 * returns the same instance, so all callers share one database helper.
 */
package de.dalvorio.mQuestSurvey.engine;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultDAO;
import de.dalvorio.mQuest.base.dao.ISurveyStateDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

/**
 * The app's factory of the engine's platform services and DAOs.
 */
public class AndroidQuestioningBaseFactory extends AbstractQuestioningBaseFactory {

	private final Gson gson = new Gson();

	/**
	 * Malformed JSON gives null instead of an exception, so callers must check the result for
	 * null.
	 */
	private final IQuestioningEnvAdaptor envAdaptor = new IQuestioningEnvAdaptor() {
		public <T> T fromJson(String json, Class<T> type) {
			try {
				return gson.fromJson(json, type);
			} catch (JsonParseException e) {
				return null;
			}
		}
	};

	private final IMQuestPropertiesDAO propertiesDAO;
	private final IQuestionnaireDAO questionnaireDAO;
	private final EngineDatabase database;

	public AndroidQuestioningBaseFactory(Context context) {
		propertiesDAO = new AndroidPropertiesDAO(context);
		questionnaireDAO = new AndroidQuestionnaireDAO(context);
		// Built on the application context, so the helper does not hold on to the context passed
		// in, which may be an activity.
		database = new EngineDatabase(context.getApplicationContext());
	}

	@Override
	public IQuestioningEnvAdaptor getQuestioningEnvAdaptor() {
		return envAdaptor;
	}

	@Override
	public IMQuestPropertiesDAO getPropertiesDAO() {
		return propertiesDAO;
	}

	@Override
	public IQuestionnaireDAO getQuestionnaireDAO() {
		return questionnaireDAO;
	}

	@Override
	public IResultDAO getResultDAO() {
		// The same EngineDatabase backs results, survey states, tasks and transactions, so a
		// transaction started through getMQuestTransactionManager covers writes made through the
		// other three.
		return database;
	}

	@Override
	public ISurveyStateDAO getSurveyStateDAO() {
		return database;
	}

	@Override
	public ITaskDAO getTaskDAO() {
		return database;
	}

	@Override
	public IMQuestTransactionManager getMQuestTransactionManager() {
		return database;
	}

	/**
	 * The Android app.
	 */
	@Override
	public int getEnvironment() {
		return 1;
	}
}
