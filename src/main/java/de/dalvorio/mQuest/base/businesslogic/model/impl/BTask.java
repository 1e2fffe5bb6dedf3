/*
 * Describes an assigned task whose id, name, description, project and questionnaire id are fixed
 * at construction; only the numeric status can change afterwards.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

public class BTask implements IBTask {

	private final String id;
	private final String name;
	private int status;
	/**
	 * Holds the questionnaire's id, returned by getQuestionnaireId.
	 */
	private final String questionnaire;
	private final String description;
	private final String project;

	public BTask(String id, String name, int status, String questionnaire, String description, String project) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.questionnaire = questionnaire;
		this.description = description;
		this.project = project;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getQuestionnaireId() {
		return questionnaire;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getProject() {
		return project;
	}
}
