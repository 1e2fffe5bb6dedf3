/*
 * Stores an element's response text and end time, plus an optional map of nested responses keyed
 * by question id for composite elements. The nested map is created only on the first
 * getSubResponses call, which is where callers add entries. getReponse reads the map without
 * creating it.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The response to an element. Choices are given as their ids separated by ';'. A composite's
 * response holds one sub-response per sub-question.
 */
public class BResponse implements IBChapterResponse, ICompositeResponse {

	private int surveyElementId;
	private String responseText;
	private long endtime;
	private Map<Integer, BResponse> subResponses;

	public BResponse(int surveyElementId, String responseText) {
		this.surveyElementId = surveyElementId;
		this.responseText = responseText;
	}

	@Override
	public int getSurveyElementId() {
		return surveyElementId;
	}

	@Override
	public String getResponseText() {
		return responseText;
	}

	@Override
	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	@Override
	public long getEndtime() {
		return endtime;
	}

	@Override
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	@Override
	public IResponse getReponse(int questionId) {
		// Returns null both when the sub-response map does not exist yet and when the id has no
		// entry.
		return subResponses == null ? null : subResponses.get(questionId);
	}

	public Map<Integer, BResponse> getSubResponses() {
		if (subResponses == null) {
			subResponses = new HashMap<>();
		}
		return subResponses;
	}
}
