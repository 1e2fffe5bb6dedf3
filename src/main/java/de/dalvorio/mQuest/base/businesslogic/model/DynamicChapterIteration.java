package de.dalvorio.mQuest.base.businesslogic.model;

import java.util.List;

/**
 * One pass through a dynamic chapter; its responses are stored under its iteration id.
 */
public class DynamicChapterIteration {

	private final int iterationId;
	private final List<Integer> elementIds;
	private boolean complete;

	public DynamicChapterIteration(int iterationId, List<Integer> elementIds) {
		this.iterationId = iterationId;
		this.elementIds = elementIds;
	}

	public int getIterationId() {
		return iterationId;
	}

	public List<Integer> getElementIds() {
		return elementIds;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
