package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.SurveyForm;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Survey forms show the consecutive questions of a chapter as one page.
 */
public class SurveyFormBL {

	private final DependencyInjection di;

	public SurveyFormBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Stores the responses of the given form and returns the next one: the shown questions that
	 * follow it in one chapter (hidden ones and the content of overview and dynamic chapters left
	 * out); the first one for no form, null after the last.
	 */
	public ISurveyForm getNextSurveyForm(long surveyId, ISurveyForm form) throws MQuestBusinessException {
		IQuestioningState state = di.bl().qningStateBL().getQningState(surveyId);
		IBQuestionnaire questionnaire = state.getBQuestionnaire();
		IBResult result = state.getBResult();
		int id = 0;
		if (form != null) {
			for (ISurveyElement element : form.getElements()) {
				di.bl().responseBL().saveResponse(element, element.getResponse());
				id = element.getSurveyElementId();
			}
		}
		List<ISurveyElement> elements = new ArrayList<>();
		int chapterId = -1;
		for (id = next(id, questionnaire, result); id > 0; id = next(id, questionnaire, result)) {
			IBQuestion question = questionnaire.getQuestion(id);
			if (question == null) {
				continue;
			}
			if (!elements.isEmpty() && question.getChapterId() != chapterId) {
				break;
			}
			if (!ElementPropertiesReader.isHiddenUiQuestion(question, di)
					&& di.bl().conditionBL().isTrue(question.getPrecondition(), questionnaire, result)) {
				di.bl().prepareElementBL().prepareSurveyElementToShow(question, 1);
				elements.add(question);
				chapterId = question.getChapterId();
			}
		}
		return elements.isEmpty() ? null : new SurveyForm(chapterId, elements.toArray(new ISurveyElement[0]));
	}

	private int next(int id, IBQuestionnaire questionnaire, IBResult result) {
		return di.bl().sequenceBL().getFollowingShowableElement(id, questionnaire, result, null);
	}
}
