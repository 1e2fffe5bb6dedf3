package de.dalvorio.mQuest.base.dao;

/**
 * Transactions of the engine's storage; they nest, and only the outermost one commits.
 */
public interface IMQuestTransactionManager {

	void startTansaction();

	void setTransactionSuccessful();

	void endTransaction();
}
