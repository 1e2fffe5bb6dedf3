package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * A task of a project; status 5 is finished.
 */
public interface IBTask {

	String getId();

	String getName();

	int getStatus();

	void setStatus(int status);
}
