package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * The platform's factory; the app installs its instance at start-up.
 */
public abstract class AbstractQuestioningBaseFactory {

	private static AbstractQuestioningBaseFactory instance;

	public static AbstractQuestioningBaseFactory getInstance() {
		return instance;
	}

	public static void setInstance(AbstractQuestioningBaseFactory factory) {
		instance = factory;
	}

	public abstract IQuestioningEnvAdaptor getQuestioningEnvAdaptor();

	public abstract IMQuestPropertiesDAO getPropertiesDAO();
}
