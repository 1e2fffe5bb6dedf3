package de.dalvorio.mQuestSurvey.engine;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * The app's factory of the engine's platform services and DAOs.
 */
public class AndroidQuestioningBaseFactory extends AbstractQuestioningBaseFactory {

	private final Gson gson = new Gson();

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

	public AndroidQuestioningBaseFactory(Context context) {
		propertiesDAO = new AndroidPropertiesDAO(context);
	}

	@Override
	public IQuestioningEnvAdaptor getQuestioningEnvAdaptor() {
		return envAdaptor;
	}

	@Override
	public IMQuestPropertiesDAO getPropertiesDAO() {
		return propertiesDAO;
	}
}
