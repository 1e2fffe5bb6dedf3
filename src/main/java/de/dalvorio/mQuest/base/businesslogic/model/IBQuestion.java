package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IResponse;

public interface IBQuestion extends IQuestion {

	int getQuestionId();

	int getChapterId();

	String getHeader();

	String getHelp();

	String getHelpImageId();

	String getHint();

	String getAttachment();

	/**
	 * A JEP expression over the question variables; the question is shown when it is empty or
	 * true.
	 */
	String getPrecondition();

	void setResponse(IResponse response);
}
