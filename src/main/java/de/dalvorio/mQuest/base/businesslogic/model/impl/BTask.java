package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

public class BTask implements IBTask {

	private final String id;
	private final String name;
	private int status;

	public BTask(String id, String name, int status) {
		this.id = id;
		this.name = name;
		this.status = status;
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
}
