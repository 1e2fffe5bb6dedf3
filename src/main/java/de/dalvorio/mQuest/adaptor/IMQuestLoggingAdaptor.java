package de.dalvorio.mQuest.adaptor;

/**
 * Logger handed out by AbstractLoggingAdaptorFactory.
 */
public interface IMQuestLoggingAdaptor {

	void info(String msg);

	void error(String msg);

	void error(String msg, Throwable t);
}
