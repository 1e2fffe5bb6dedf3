package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * A task of a project, run on a questionnaire; status 5 is finished.
 */
public interface IBTask {

	String getId();

	String getName();

	int getStatus();

	void setStatus(int status);

	String getQuestionnaireId();

	/**
	 * The short description; {{name}} stands for the global variable of that name.
	 */
	String getDescription();

	String getProject();
}
