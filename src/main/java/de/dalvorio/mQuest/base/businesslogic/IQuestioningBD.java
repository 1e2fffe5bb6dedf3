/*
 * Declares the questioning operations as a single interface. The start and restart methods return
 * a long, and 34 of the 53 methods take a long surveyId. Those methods take survey elements or
 * responses and return the next element, messages or information objects. Most declare the checked
 * MQuestBusinessException; setupSurveyContext, buildCompositeSurvey, getReplacedExpressionText,
 * interruptQuestioningState, setControllerCallback, getQuestionVariable and the navigation and
 * inspection methods do not.
 */
package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultInformationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TemplateCoreContext;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;

import java.util.Map;

/**
 * The questioning facade the survey screens use.
 */
public interface IQuestioningBD {

	int getSurveyState(long surveyId) throws MQuestBusinessException;

	/**
	 * Takes a context string ahead of the file name, password and task id that the shorter
	 * overload below takes.
	 */
	long startQning(String context, String questionnaireFilename, String password, String taskID) throws MQuestBusinessException;

	long startQning(String questionnaireFilename, String password, String taskID) throws MQuestBusinessException;

	/**
	 * Same parameters as the first start method.
	 */
	long startQningTraining(String context, String questionnaireFilename, String password, String taskID) throws MQuestBusinessException;

	/**
	 * Takes an int resultId in place of the password and task id.
	 */
	long startPausedQning(String context, String questionnaireFilename, int resultId) throws MQuestBusinessException;

	long startPausedQningTraining(String context, String questionnaireFilename, int resultId) throws MQuestBusinessException;

	/**
	 * Same parameters as startPausedQning.
	 */
	long restartQning(String context, String questionnaireFilename, int resultId) throws MQuestBusinessException;

	/**
	 * Returns a long like the start methods but declares no checked exception.
	 */
	long setupSurveyContext(String context, int subContextId);

	ISurveyElement buildCompositeSurvey();

	ISurveyForm getNextSurveyForm(long surveyId, ISurveyForm form) throws MQuestBusinessException;

	/**
	 * Takes an int msg and the current response together with the survey id.
	 */
	ISurveyElement getNextSurveyElement(int msg, ISurveyElementResponse iResp, long surveyId) throws MQuestBusinessException;

	void finishSurvey(long surveyId) throws MQuestBusinessException;

	ISurveyElement deleteDynamicIteration(ISurveyElement element, int index, long surveyId) throws MQuestBusinessException;

	ICompositeQuestion getCompositeActionEventResult(ISurveyElement varRetObject, IQuestion iQuestion, long surveyId) throws MQuestBusinessException;

	String getMediaVarname(long surveyId, ISurveyElement element) throws MQuestBusinessException;

	IMessage validateAndSaveResponse(ISurveyElement element, long surveyId) throws MQuestBusinessException;

	IChoice[] filterChoicesWithInput(long surveyId, ISurveyElement element, String textInput) throws MQuestBusinessException;

	String getFilterInputCache(long surveyId, ISurveyElement element) throws MQuestBusinessException;

	TemplateCoreContext fillTemplateContext(long surveyId, Map<String, String> templateEntries, TemplateCoreContext context) throws MQuestBusinessException;

	String getReplacedExpressionText(String text, long surveyId);

	ResultsInformationBL getResultsInformation(long surveyId) throws MQuestBusinessException;

	ResultInformationBL getResultInformation(long surveyId) throws MQuestBusinessException;

	int getResultId(long surveyId) throws MQuestBusinessException;

	/**
	 * Takes a language string together with the current response.
	 */
	ISurveyElement refreshSurveyElement(String newLanguage, ISurveyElementResponse iResp, long surveyId) throws MQuestBusinessException;

	ISurveyElement getCurrentSurveyElement(long surveyId) throws MQuestBusinessException;

	IQuestionnaire getQuestionnaire(long surveyId) throws MQuestBusinessException;

	/**
	 * Takes an int startId and the current response.
	 */
	ISurveyElement doGoto(long surveyId, int startId, ISurveyElementResponse iResp) throws MQuestBusinessException;

	int getStartQuestionId(long surveyId) throws MQuestBusinessException;

	void adoptResult(long surveyId, int questionId, int adoptedResultId) throws MQuestBusinessException;

	void interruptQuestioningState(long surveyId);

	void incorrectQnnairePw(long surveyId) throws MQuestBusinessException;

	/**
	 * Takes an int direction and the current response and returns an IMessage.
	 */
	IMessage confirmCommand(long surveyId, int direction, ISurveyElementResponse iResp) throws MQuestBusinessException;

	DefaultMutableACLSource getACLSource(long surveyId, ISurveyElement element) throws MQuestBusinessException;

	void setControllerCallback(SurveyControllerCallback controllerCallback);

	QuestionVariable getQuestionVariable(String varname);

	IBResponse loadResponse(long surveyId, int surveyElementId) throws MQuestBusinessException;

	void saveResponse(long surveyId, IBResponse ibResponse) throws MQuestBusinessException;

	String getTaskId(long surveyId) throws MQuestBusinessException;

	CompanionSurveyContext getCompanionSurvey(long surveyId) throws MQuestBusinessException;

	CompanionSurveyContext getMasterSurvey(long surveyId) throws MQuestBusinessException;

	void willStartCompanionSurvey(long surveyId) throws MQuestBusinessException;

	/**
	 * Receives a result id and a questionnaire name besides the survey id.
	 */
	void didStartCompanionSurvey(int compSurveyResultId, String compSurveyQnnaireName, long surveyId) throws MQuestBusinessException;

	void didEndMasterSurvey(long surveyId) throws MQuestBusinessException;

	void didEndCompanionSurvey(long surveyId) throws MQuestBusinessException;

	/**
	 * This method and those below take no survey id.
	 */
	NavigationModel getNavigationModel();

	/**
	 * Takes a NavigationItem and the current response.
	 */
	ISurveyElement navigationTo(NavigationItem navigationItem, ISurveyElementResponse currentResponse);

	boolean runsInspection();

	ISurveyElement endInspection();

	String inspectionHeaderText();

	void enterAdaption();

	/**
	 * Selects by a property name and value.
	 */
	ISurveyElement inspectElementWithProperty(String propertyName, String propertyValue);

	/**
	 * Takes a chapter variable name with either a property and value or, in the next method, an
	 * iteration index.
	 */
	ISurveyElement inspectDynamicPreset(String chapterVarName, String property, String value);

	ISurveyElement inspectDynamicIteration(String chapterVarName, int iterationIndex);
}
