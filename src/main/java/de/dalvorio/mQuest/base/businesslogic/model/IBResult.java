package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The result of a questioning. Status: 1 running, 2 canceled, 3 paused, 4 finished, 8 companion
 * pending.
 */
public interface IBResult {

	int getPersistId();

	void setPersistId(int persistId);

	String getQuestionnaireId();

	String getCorrespondingTaskId();

	int getStatus();

	void setStatus(int status);

	int getPausedQuestionID();

	void setPausedQuestionID(int id);

	long getStarttime();

	void setStarttime(long starttime);

	long getEndtime();

	void setEndtime(long endtime);

	String getLanguage();

	void setLanguage(String language);

	boolean isTraining();

	SurveyContext getSurveyContext();

	/**
	 * The ids of the answered elements, in questionnaire order.
	 */
	Vector<Integer> getResultTree();

	void setResultSequence(Vector<Integer> sequence);

	SortedHashtable getQuestioningTree();

	void setQuestioningTree(SortedHashtable tree);

	/**
	 * Paused chapter id to the id of the element it was paused on.
	 */
	Hashtable<Integer, Integer> getSemicompleteChapterIds();

	BChapterValidation getChapterValidation();

	/**
	 * The responses by element id, with "@iteration" inside a dynamic chapter and "/sub-context"
	 * in a sub-context.
	 */
	Map<String, BResponse> getResponses();

	/**
	 * The key of an element's response in the current dynamic iteration and sub-context.
	 */
	String responseKey(int elementId);

	Map<Integer, List<DynamicChapterIteration>> getDynamicIterations();

	/**
	 * The dynamic chapter and iteration the questioning is in, or -1.
	 */
	int getDynamicChapterId();

	int getDynamicIterationId();

	void setDynamicContext(int chapterId, int iterationId);
}
