package de.dalvorio.mQuest.base.businesslogic.model;

/**
 * The context a result was started in; responses are kept per sub-context.
 */
public class SurveyContext {

	private String context;
	private int subContextId;

	public SurveyContext(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	public int getSubContextId() {
		return subContextId;
	}

	public void setSubContextId(int subContextId) {
		this.subContextId = subContextId;
	}
}
