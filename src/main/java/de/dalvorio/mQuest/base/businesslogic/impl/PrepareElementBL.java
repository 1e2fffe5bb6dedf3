/*
 * Readies an element for display. A plain question gets a fresh copy of its stored response for
 * the current sub-context, and a composite recurses into each of its sub-questions. Each element
 * then has its text template expanded by the expression logic against questionnaire and result.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BElement;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Makes an element ready to show: its stored response and its text with the expressions replaced.
 */
public class PrepareElementBL {

	private final DependencyInjection di;

	public PrepareElementBL(DependencyInjection di) {
		this.di = di;
	}

	public void prepareSurveyElementToShow(ISurveyElement element, int command) {
		Survey survey = di.model().survey();
		// Without an element or a running survey there is nothing to fill, and the method returns
		// without changes.
		if (element == null || survey == null) {
			return;
		}
		int id = element.getSurveyElementId();
		// Each sub-question is handled on its own first; the composite itself then only has its
		// text set below.
		if (element instanceof ICompositeQuestion) {
			for (Object question : ((ICompositeQuestion) element).getCompositeQnList()) {
				prepareSurveyElementToShow((IBQuestion) question, command);
			}
		} else if (element instanceof IBQuestion) {
			((IBQuestion) element).setResponse(di.bl().responseBL().getQuestionResponse(id,
					survey.getResult().getSurveyContext().getSubContextId(), survey).response);
		}
		// Every element reaching this point is cast to BElement, including composites and
		// chapters, so a type outside that hierarchy throws ClassCastException.
		BElement bElement = (BElement) element;
		bElement.setText(di.bl().expressionBL().getReplacedExpressionsText(bElement.getTextTemplate(),
				survey.getQuestionnaire(), survey.getResult(), id));
	}

	/**
	 * Sub-question messages are deleted before the composite's own; a null element is a no-op.
	 */
	public void clearMessages(ISurveyElement element) {
		if (element instanceof ICompositeQuestion) {
			for (Object question : ((ICompositeQuestion) element).getCompositeQnList()) {
				((IBQuestion) question).deleteMessages();
			}
		}
		if (element != null) {
			element.deleteMessages();
		}
	}

	public void prepareCompositeQuestion(IBQuestion question, Survey survey, int mode) {
		prepareSurveyElementToShow(question, mode);
	}
}
