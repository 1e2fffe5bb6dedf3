/*
 * Moves question responses between the UI, the in-memory result and the result DAO. Saving stores
 * a question's response, or walks a composite's sub-questions. Reading returns a new response
 * built from the stored text. getNextQuestionResponse overwrites that text with a computed value
 * expression when the question defines one.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

public class ResponseBL {

	/**
	 * Wraps a response so callers read the public field response.
	 */
	public static class ResponseResult {
		public final IBResponse response;

		public ResponseResult(IBResponse response) {
			this.response = response;
		}
	}

	private final DependencyInjection di;

	public ResponseBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Stores the response of a question, or each sub-response of a composite; chapter choices and
	 * texts (type 5) are not stored.
	 */
	public void saveResponse(ISurveyElement element, ISurveyElementResponse response) {
		Survey survey = di.model().survey();
		// Any missing input, a chapter or an element of type 5 ends the call before anything is
		// stored.
		if (element == null || response == null || survey == null || element instanceof IBChapter || element.getType() == 5) {
			return;
		}
		if (element instanceof ICompositeQuestion) {
			for (Object question : ((ICompositeQuestion) element).getCompositeQnList()) {
				// The response of a composite must be an ICompositeResponse. Each sub-response is
				// found by sub-question id and saved recursively, and the composite id itself is
				// never stored.
				IResponse subResponse = ((ICompositeResponse) response).getReponse(((IBQuestion) question).getQuestionId());
				saveResponse((IBQuestion) question, subResponse);
			}
			return;
		}
		((IBQuestion) element).setResponse((IResponse) response);
		// The question holds the response in memory, and the DAO then stores it into the survey's
		// result together with the questionnaire id.
		di.dao().resultDao().storeResponse(survey.getResult(), (IBResponse) response,
				survey.getQuestionnaire().getQuestionnaireId());
	}

	/**
	 * A copy of the stored response, or an empty one.
	 */
	public ResponseResult getQuestionResponse(int elementId, int subContextId, Survey survey) {
		IBResult result = survey.getResult();
		BResponse stored = result.getResponses().get(result.responseKey(elementId));
		// A new BResponse is returned each time; a missing entry yields empty text "" rather than
		// null.
		return new ResponseResult(new BResponse(elementId, stored == null ? "" : stored.getResponseText()));
	}

	/**
	 * The response a hidden question gets: the value of its value expression, else what it has.
	 */
	public ResponseResult getNextQuestionResponse(IBQuestion question, int subContextId, int command) {
		Survey survey = di.model().survey();
		IBResponse response = getQuestionResponse(question.getQuestionId(), subContextId, survey).response;
		// When the questionnaire_question_value property exists, it is solved against
		// questionnaire and result and formatted. The result replaces the stored text only in the
		// returned object and is not saved here.
		String expression = question.getElementProperties().get("questioning_question_value");
		if (expression != null) {
			response.setResponseText(ExpressionBL.format(
					di.bl().expressionBL().solve(expression, survey.getQuestionnaire(), survey.getResult())));
		}
		return new ResponseResult(response);
	}
}
