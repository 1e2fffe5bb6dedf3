/*
 * Keeps one process-wide factory in a static field and declares abstract accessors for the
 * environment adaptor, the DAOs, the transaction manager and the environment code. getInstance
 * returns null until setInstance has been called, so setInstance must run before any code fetches
 * DAOs through it.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultDAO;
import de.dalvorio.mQuest.base.dao.ISurveyStateDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

/**
 * The platform's factory; the app installs its instance at start-up.
 */
public abstract class AbstractQuestioningBaseFactory {

	/**
	 * Replaced on every setInstance call, so the factory set last is the one returned.
	 */
	private static AbstractQuestioningBaseFactory instance;

	public static AbstractQuestioningBaseFactory getInstance() {
		return instance;
	}

	public static void setInstance(AbstractQuestioningBaseFactory factory) {
		instance = factory;
	}

	public abstract IQuestioningEnvAdaptor getQuestioningEnvAdaptor();

	public abstract IMQuestPropertiesDAO getPropertiesDAO();

	public abstract IQuestionnaireDAO getQuestionnaireDAO();

	public abstract IResultDAO getResultDAO();

	public abstract ISurveyStateDAO getSurveyStateDAO();

	public abstract ITaskDAO getTaskDAO();

	public abstract IMQuestTransactionManager getMQuestTransactionManager();

	/**
	 * The platform: 6 thin client; 7, 10 and 12 keep command 1 on chapter overviews.
	 */
	public abstract int getEnvironment();
}
