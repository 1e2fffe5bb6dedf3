/*
 * Holds one questionnaire's fixed metadata together with its chapters and questions, which are
 * filled by repeated add calls in questionnaire order. Each added element's id is appended to an
 * ordered id list and also goes into either the insertion-ordered chapter map or the question map,
 * depending on its runtime type. Lookups, the start question and the id table are all derived from
 * these three collections.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BQuestionnaire implements IBQuestionnaire {

	private final String questionnaireId;
	private final String name;
	private final int type;
	private final boolean keepCanceledResult;
	private final String password;
	private final String[] languages;
	private final String currentLanguage;
	private final Map<String, String> properties;
	private final Map<Integer, Chapter> chapters = new LinkedHashMap<>();
	private final Map<Integer, IBQuestion> questions = new HashMap<>();
	private final List<Integer> elementIds = new ArrayList<>();

	public BQuestionnaire(String questionnaireId, String name, int type, boolean keepCanceledResult, String password,
			String[] languages, String currentLanguage, Map<String, String> properties) {
		this.questionnaireId = questionnaireId;
		this.name = name;
		this.type = type;
		this.keepCanceledResult = keepCanceledResult;
		this.password = password;
		this.languages = languages;
		this.currentLanguage = currentLanguage;
		this.properties = properties;
	}

	/**
	 * Adds the next chapter or question in questionnaire order.
	 */
	public void add(BElement element) {
		// The id is appended even if it was added before, so a duplicate appears twice in
		// getElementIds while the map keeps only the latest element.
		elementIds.add(element.getSurveyElementId());
		if (element instanceof Chapter) {
			chapters.put(element.getSurveyElementId(), (Chapter) element);
		} else {
			// Every element that is not a Chapter is cast to IBQuestion, so it must implement that
			// interface.
			questions.put(element.getSurveyElementId(), (IBQuestion) element);
		}
	}

	@Override
	public String getQuestionnaireId() {
		return questionnaireId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getStartQuestionId() {
		// Walks the ids in insertion order and returns the first one that is a question, skipping
		// chapters. For example, ids [1 (chapter), 7 (question)] give 7, and -1 is returned when
		// no question was added.
		for (int id : elementIds) {
			if (questions.containsKey(id)) {
				return id;
			}
		}
		return -1;
	}

	@Override
	public boolean isKeepCanceledResult() {
		return keepCanceledResult;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String[] getLanguages() {
		return languages;
	}

	@Override
	public String getCurrentLanguage() {
		return currentLanguage;
	}

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public Chapter getChapter(int id) {
		return chapters.get(id);
	}

	@Override
	public IBQuestion getQuestion(int id) {
		return questions.get(id);
	}

	@Override
	public Map<Integer, Chapter> getChapters() {
		return chapters;
	}

	@Override
	public Hashtable getQuestions() {
		// Builds a new table that maps each question id to itself, so callers can test membership
		// by id; changing it does not affect this questionnaire.
		Hashtable<Integer, Integer> persistIds = new Hashtable<>();
		for (Integer id : questions.keySet()) {
			persistIds.put(id, id);
		}
		return persistIds;
	}

	@Override
	public List<Integer> getElementIds() {
		return elementIds;
	}
}
