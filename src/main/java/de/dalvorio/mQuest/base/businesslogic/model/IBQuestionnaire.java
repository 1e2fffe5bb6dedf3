package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * A questionnaire in one language. Type 2 is a continuous survey.
 */
public interface IBQuestionnaire extends IQuestionnaire {

	String getName();

	int getType();

	int getStartQuestionId();

	boolean isKeepCanceledResult();

	String getPassword();

	Map<String, String> getProperties();

	/**
	 * Null when the id is not a chapter.
	 */
	Chapter getChapter(int id);

	/**
	 * Null when the id is not a question.
	 */
	IBQuestion getQuestion(int id);

	Map<Integer, Chapter> getChapters();

	/**
	 * Element id to persist id of every question.
	 */
	Hashtable getQuestions();

	/**
	 * The ids of all chapters and questions in questionnaire order, each chapter before its
	 * content.
	 */
	List<Integer> getElementIds();
}
