/*
 * Drives one questioning from start to end. The controller starts, resumes or restarts a
 * questioning, then calls getNextSurveyElement again and again with a command code and the current
 * response. For each call the class saves the response, dispatches the command, persists result
 * and state, and either finishes the survey or retrieves and prepares the next element. Nearly all
 * work is delegated to the Core bundle in di, and per-survey state is fetched by survey ID, except
 * that survey() and state() take the ID from the controller callback. Hidden UI questions are
 * answered automatically in a loop before an element is returned. Navigation, inspection and
 * adaption entry points reuse the same retrieval, hidden-element and preparation steps, and
 * companion and continuous-survey hooks run after a result is finished.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.MarkCriteriaBL;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationModel;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;
import de.dalvorio.mQuest.mese.types.CommandType;
import de.dalvorio.mQuest.mese.types.QuestionType;
import de.dalvorio.mQuest.mese.types.QuestionType.Category;

import java.util.Map;
import java.util.Vector;

/**
 * Implements both the business delegate and ISurveyModelProvider, and hands itself to Core.build
 * so the services built there can reach back to this instance.
 */
public class QuestioningBDImpl implements IQuestioningBD, ISurveyModelProvider {
	
	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(QuestioningBDImpl.class);
	
	/**
	 * Service and DAO bundle built once in the constructor; every business call in this class goes
	 * through it.
	 */
	private final Core di;
	
	/**
	 * Supplies the survey ID used by survey() and state(); both dereference it without a null
	 * check, so setControllerCallback must run before any method that relies on them.
	 */
	private SurveyControllerCallback surveyControllerCallback = null;
	
	/**
	 * Builds the Core bundle from the given factory with this instance as its model provider.
	 */
	public QuestioningBDImpl(AbstractQuestioningBaseFactory baseFactory) {
		di = Core.build(this, baseFactory);
	}
	
	/**
	 * Uses the shared factory instance returned by AbstractQuestioningBaseFactory.getInstance().
	 */
	public QuestioningBDImpl() {
		this(AbstractQuestioningBaseFactory.getInstance());
	}
	
	/**
	 * Resolves the survey of the controller's current survey ID rather than a passed ID; a failed
	 * state lookup is logged and yields null, which callers such as getNavigationModel and
	 * navigationTo check for.
	 */
	@Override
	public Survey survey() {
		long surveyId = surveyControllerCallback.surveyId();
		try {
			return di.qningStateBL().getQningState(surveyId).getSurvey();
		} catch (MQuestBusinessException e) {
			log.error("Cannot find survey-state for ID: " + surveyId, e);
		}
		return null;
	}
	
	/**
	 * Same lookup as survey() but returns the whole state object; prepareElement treats its null
	 * result as failure.
	 */
	@Deprecated
	private IQuestioningState state() {
		long surveyId = surveyControllerCallback.surveyId();
		try {
			return di.qningStateBL().getQningState(surveyId);
		} catch (MQuestBusinessException e) {
			log.error("Cannot find survey-state for ID: " + surveyId, e);
		}
		return null;
	}
	
	/**
	 * Unlike survey(), a failed lookup propagates as MQuestBusinessException instead of yielding
	 * null.
	 */
	@Override
	public int getSurveyState(long surveyId) throws MQuestBusinessException {
		return di.qningStateBL().getQningState(surveyId).getStatus();
	}
	
	/**
	 * Fetches localized text for a message key through the property DAO; used for dialog titles
	 * and error texts.
	 */
	private String i18n(String key) {
		return di.propertyDao().getI18NText(key);
	}

	/**
	 * The final false flag marks a normal start; startQningTraining makes the same call with true.
	 */
	@Override
	public long startQning(String context, String questionnaireFilename, String password, String taskID)
			throws MQuestBusinessException {
		return di.surveyStartBL().startQning(context, questionnaireFilename, password, taskID, false);
	}
	
	/**
	 * Overload with a null context.
	 */
	@Override
	public long startQning(String questionnaireFilename, String password, String taskID) throws MQuestBusinessException {
		return this.startQning(null, questionnaireFilename, password, taskID);
	}

	@Override
	public long startQningTraining(String context, String questionnaireFilename, String password, String taskID)
			throws MQuestBusinessException {
		return di.surveyStartBL().startQning(context, questionnaireFilename, password, taskID, true);
	}

	/**
	 * Resumes the stored result with resultId in non-training mode and returns the ID of the
	 * resulting questioning state.
	 */
	@Override
	public long startPausedQning(String context, String questionnaireFilename, int resultId)
			throws MQuestBusinessException {
		return di.surveyStartBL().resumeQning(context, resultId, false).getId();
	}

	/**
	 * Same resume as startPausedQning but with the training flag set.
	 */
	@Override
	public long startPausedQningTraining(String context, String questionnaireFilename, int resultId)
			throws MQuestBusinessException {
		return di.surveyStartBL().resumeQning(context, resultId, true).getId();
	}

	/**
	 * Resumes the result and then rewinds it to the questionnaire's start question, storing the
	 * rewound result before returning the state ID.
	 */
	@Override
	public long restartQning(String context, String questionnaireFilename, int resultId)
			throws MQuestBusinessException {
		IQuestioningState qningState = di.surveyStartBL().resumeQning(context, resultId, false);
		// The start ID and the paused ID are read before the result is changed, because the
		// sequence clearing below needs both to know which part of the tree to drop.
		int questionnaireStartQuestionId = qningState.getBQuestionnaire().getStartQuestionId();
		IBResult bResult = qningState.getBResult();
		int pausedQuestionId = bResult.getPausedQuestionID();

		// jump to start of questionnaire and reset pausedquestionId
		di.sequenceBL().clearSequenceTreeTillGotoID(questionnaireStartQuestionId,
				pausedQuestionId, qningState.getBQuestionnaire(), bResult,
				qningState.getPathCache());
		bResult.setResultSequence(null);
		bResult.setPausedQuestionID(questionnaireStartQuestionId);
		// A result with status 8 keeps the local counter; any other prior status decrements the
		// counter for the result's task and context before the status is set to 3.
		if (bResult.getStatus() != 8) {
			new LocalCounter(di).decLocalCount(bResult.getCorrespondingTaskId(), context);
		}
		bResult.setStatus(3);

		// Nothing else in this method persists the rewound result, so it is stored here with the
		// questionnaire ID of the resumed state.
		di.resultDao().storeResult(bResult, qningState.getQuestionnaireId());
		return qningState.getId();
	}
	
	@Override
	public long setupSurveyContext(String context, int subContextId) {
		return di.surveyStartBL().setupSurveyContext(context, subContextId);
	}
	
	@Override
	public ISurveyElement buildCompositeSurvey() {
		return di.compositeBL().buildCompositeSurvey();
	}
	
	@Override
	public ISurveyForm getNextSurveyForm(long surveyId, ISurveyForm form) throws MQuestBusinessException {
		return di.surveyFormBL().getNextSurveyForm(surveyId, form);
	}
	
	/**
	 * Every finish path in this class goes through here, so endSurveyHook always sees the state
	 * right after the end BL has finished the result and may overwrite its status with 7 or 8.
	 */
	private void finishQningResult(IQuestioningState qningState) throws MQuestBusinessException{
		di.surveyEndBL().finishQningResult(qningState);
		endSurveyHook(qningState);
	}
	
	/**
	 * Runs one navigation step inside a transaction: loads the state, runs the command through
	 * nextSurveyElement, resolves hidden questions, and stores the state. Success is flagged only
	 * after the state is stored, so any exception leaves the transaction unflagged when
	 * endTransaction runs in finally.
	 */
	@Override
	public ISurveyElement getNextSurveyElement(int msg, ISurveyElementResponse iResp, long surveyId)
			throws MQuestBusinessException {
		final IMQuestTransactionManager txManager = AbstractQuestioningBaseFactory.getInstance()
				.getMQuestTransactionManager();
		try {
			txManager.startTansaction();
			IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
			ISurveyElement nextSurveyElement = nextSurveyElement(msg, iResp, qningState);
			nextSurveyElement = handleHiddenElements(nextSurveyElement, qningState, msg);
			// store state
			di.qningStateBL().storeQningState(qningState);
			txManager.setTransactionSuccessful();
			return nextSurveyElement;
		} catch (MQuestBusinessException e) {
			// Environment 6 is the thin-client case; there handleThinException throws in every
			// case, so the rethrow after it is reached only in other environments.
			if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 6) {
				// in thinclient only allow runtimeexceptions
				handleThinException(e);
			}
			throw e;
		} catch (Exception e) {
			if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 6) {
				// in thinclient only allow runtimeexceptions
				handleThinException(e);
			}
			// Outside thin-client mode an unexpected exception is logged and replaced by a
			// localized business exception, which is what the caller receives.
			log.error("A fatal exception occoured, finish current questioning", e);
			throw new MQuestBusinessException(i18n("ALERT_ERROR_DIALOG_TITLE"), 
					i18n("QUESTIONING_FATAL_ERROR_MES"));
		} finally {
			txManager.endTransaction();
		}
	}

	@Override
	public void finishSurvey(long surveyId) throws MQuestBusinessException {
		di.surveyEndBL().finishQuestioningRelatedPropertiesAndTasks(surveyId);
	}

	/**
	 * Never returns normally: runtime exceptions are rethrown as they are, and any other throwable
	 * becomes the cause of a new MQuestRuntimeException.
	 */
	private void handleThinException(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			MQuestRuntimeException rtEx = new MQuestRuntimeException();
			rtEx.initCause(e);
			throw rtEx;
		}
	}
	
	/**
	 * Keeps going while ElementPropertiesReader classifies the element as a hidden UI question:
	 * each hidden question gets a computed response that is fed back through nextSurveyElement as
	 * if submitted, until a non-hidden element comes back.
	 */
	private ISurveyElement handleHiddenElements(ISurveyElement element, IQuestioningState qningState, int msg) 
			throws MQuestBusinessException {
		ISurveyElement currentSurveyElement = element;
		// The incoming command is translated once and that translated code is used for every
		// automatically answered step of the loop.
		int compatibilityMsg = CommandType.hiddenElementCompatibility(msg);
		while(ElementPropertiesReader.isHiddenUiQuestion(currentSurveyElement, di)) {
			IBResponse handledResponse = handleHiddenElement(compatibilityMsg, currentSurveyElement, qningState.getSurvey());
			currentSurveyElement = nextSurveyElement(compatibilityMsg, handledResponse, qningState);
		}
		return currentSurveyElement;
	}
	
	/**
	 * Treats the element as an IBQuestion and builds its response for the result's sub-context,
	 * then validates it and runs modifyUIN. Any exception in those two steps blanks the response
	 * text instead of stopping the loop.
	 */
	private IBResponse handleHiddenElement(int msg, ISurveyElement element, Survey survey) {
		IBResult result = survey.getResult();
		IBQuestionnaire questionnaire = survey.getQuestionnaire();
		int subcontextId = result.getSurveyContext().getSubContextId();
		IBQuestion bQuestion = (IBQuestion)element;
		IBResponse response = di.responseBL().getNextQuestionResponse(
				bQuestion, subcontextId, msg).response;
		try {
			di.validationBL().validate(questionnaire, result, bQuestion, response);
			di.responseValueBL().modifyUIN(questionnaire.getQuestionnaireId(), bQuestion, result, response);
		} catch (Exception e) {
			log.error("Clearing hidden-response-value due to error while processing: " + e.getMessage());
			response.setResponseText("");
		}
		// A null text is also replaced by an empty string, so the returned response never carries
		// null text into nextSurveyElement.
		if(response.getResponseText() == null) response.setResponseText("");
		return response;
	}
	
	/**
	 * Core of one step: takes the state's current element, saves or skips the response depending
	 * on msg, dispatches the command (after inspection mapping) to end, pause, chapter or element
	 * handlers, persists result and state, then finishes the questioning or retrieves and prepares
	 * the next element. Several early exits return the current element unchanged, with a message
	 * attached where one applies.
	 */
	private ISurveyElement nextSurveyElement(int msg, ISurveyElementResponse iResp, IQuestioningState qningState) 
			throws MQuestBusinessException {
		// Codes 16, 17 and 170 reset the expression and ACL variable definitions before anything
		// else runs.
		if (msg == 16 || msg == 17 || msg == 170) {
			// clean varDefinitions on first or retry
			cleanVarDefinitions();
		}

		// get current surveyElement...
		ISurveyElement retObject = qningState.getCurrentSurveyElement();
		// Code 101 is handled on its own: the current element is taken as a chapter, its criteria
		// are marked, and the marked copy becomes the current element; no response is saved here
		// and the caller stores the state.
		if (msg == 101) {
			IBChapter chapter = (IBChapter) retObject;
			IBChapter extractedChapter = 
					new MarkCriteriaBL(di).markCriteriaInSubChapter(chapter, qningState);
			qningState.setCurrentSurveyElement(extractedChapter);
			qningState.setCurrentSurveyElementId(extractedChapter.getChapterId());
			return extractedChapter;
		}

		// Code 16 initializes a new questioning; when the quick-test BL reports a goto target,
		// control passes to doGoto, which in turn calls getNextSurveyElement with code 20.
		if (msg == 16) {
			di.surveyStartBL().initNewQning(qningState);
			// check if user has uses shortcut and changed startquestion
			Integer gotoTarget = di.quickTestBL().initializeAndGetGotoId();
			if (gotoTarget != null) {
				return doGoto(qningState.getId(), gotoTarget, iResp);
			}
		} else if (iResp != null && retObject != null
				&& iResp.getSurveyElementId() != retObject.getSurveyElementId()) {
			// if question-id in response is set, but is not equal to
			// question-object, something got wrong while processing
			// survey-state on controller-side!
			return retObject;
		}
		
		// mark or increment paused-index chapter
		msg = mapChapterOverviewNavigation(msg, retObject);
		
		// The survey model comes from survey(), which looks the state up again through the
		// controller callback's survey ID instead of using qningState.
		Survey surveyModel = survey();
		IBQuestionnaire qnnaire = surveyModel.getQuestionnaire();
		IBResult resultToSave = surveyModel.getResult();
		
		// Only for code 1, and only when ElementPropertiesReader reports a start time after the
		// first question for this state, is the result's start time reset to now; the end time
		// below is refreshed on every call.
		if (msg == 1
				&& ElementPropertiesReader.isResultStarttimeAfterFirstQn(qningState)) {
			qningState.setFirstQuestionAlreadyAsked(true);
			resultToSave.setStarttime(System.currentTimeMillis());
		}
		// store time of answered question
		long currentTime = System.currentTimeMillis();
		resultToSave.setEndtime(currentTime);

		// do not store response if an action is selected which intentionally
		// voids the current response of a question
		if (msg != 16 && msg != 17 &&
				msg != 170 && msg != 20 
				&& msg != 14 && msg != 3 
				&& !surveyModel.runsInspection()) {
			// check for validity between composite response and
			// current
			di.compositeBL().ensureCompositeConsistency(retObject);
			// add current QuestionID to resultsequence
			di.sequenceBL().addToResponseSequence(retObject);
		}
		
		// The category picks the handler in the dispatch switch below and decides whether
		// validation messages and media mappings are applied.
		Category category = QuestionType.getCategory(retObject);

		// clear the messages of the current element because they were already
		// cleared and should be evaluated again and shouldn't be shown anymore
		di.bl().prepareElementBL().clearMessages(retObject);
		
		// A response is saved only when one was passed, the code is not 19, 14 or 3, and no
		// inspection runs; otherwise just the result with its new end time is stored. Saving also
		// updates the media-task mappings for the element.
		boolean createResponse = iResp != null && msg != 19
				&& msg != 14 && msg != 3 
				&& !surveyModel.runsInspection();
		if (createResponse) {
			di.bl().responseBL().saveResponse(retObject, iResp);
			createMediaTaskMappings(retObject, category, iResp, surveyModel);
		} else {
			di.resultDao().storeResult(resultToSave, qnnaire.getQuestionnaireId());
		}
		
		// From here on every decision uses the inspection-mapped code; msg itself is not read
		// again.
		int inspectionCommandCode = di.bl().inspectionBL().mapCommandForInspection(msg);
		// A fresh CommandResult serves the end, pause and chapter-level branches, which fill only
		// nextElementId and sometimes surveyStatus; the category handlers return their own result
		// objects.
		CommandHandlerBL commandHandler = new CommandHandlerBL(di);
		CommandHandlerBL.CommandResult commandResult = new CommandHandlerBL.CommandResult();
		Survey surveyCpy;
		
		try {

			// Codes 14 and 3 both go through the exit handler but set status 2 and 5 respectively,
			// while code 4 pauses with status 3.
			if (inspectionCommandCode == 14) {
				commandResult.nextElementId = di.surveyEndBL().handleExitSurveyCmd(surveyModel, retObject);
				commandResult.surveyStatus = 2;
			} else if (inspectionCommandCode == 4) {
				commandResult.nextElementId = di.surveyEndBL().handlePauseSurveyCommand(surveyModel, retObject);
				commandResult.surveyStatus = 3;
			} else if (inspectionCommandCode == 3) {
				commandResult.nextElementId = di.surveyEndBL().handleExitSurveyCmd(surveyModel, retObject);
				commandResult.surveyStatus = 5;
			} else if (inspectionCommandCode == 30
					|| inspectionCommandCode == 43) {
				// Codes 30 and 43 cancel the current chapter through the chapter BL.
				commandResult.nextElementId = di.bl().chapterBL().handleCancelChapter(retObject, surveyModel);
			} else if (inspectionCommandCode == 18) {
				commandResult.nextElementId = di.bl().chapterBL().handlePauseChapterOn(retObject);
			} else if(inspectionCommandCode == 36) {
				commandResult.nextElementId = commandHandler.handleLeaveChapterOn(retObject);
			} else if(inspectionCommandCode == 37) {
				commandResult.nextElementId = commandHandler.handleLeaveIterationOn(retObject);
			} else {
				// All remaining codes go to the handler for the element's category, with the
				// response cast to the matching response type; a null iResp passes the casts
				// unchanged.
				switch (category) {
				case COMPOSITE:
					commandResult = di.compositeBL().handleCommandOnComposite(inspectionCommandCode, retObject, (ICompositeResponse) iResp);
					break;
				case CHAPTER:
					commandResult = commandHandler.handleCommandOnChapter(inspectionCommandCode, retObject, (IBChapterResponse) iResp);
					break;
				default:
					commandResult = commandHandler.handleCommandOnQuestion(inspectionCommandCode, retObject, (IBResponse) iResp);
					break;
				}
			}

			// Null fields in the command result leave the state's status and overview-chapter flag
			// as they were.
			if (commandResult.surveyStatus != null)
				qningState.setStatus(commandResult.surveyStatus);
			if (commandResult.validateOverviewChapterLeft != null)
				qningState.setValidateOverviewChapterLeft(commandResult.validateOverviewChapterLeft);

			// if an error occurs, set the warnings or error-messages from the commandHandler
			// and do not jump to next element
			if (commandResult.validationMessage != null && retObject != null) {
				// Composite elements do not receive the validation message here.
				if (category != Category.COMPOSITE) {
					retObject.addMessage(commandResult.validationMessage);	
				}
				// if nextElementId equals the ID of the current element,
				// the user must be prohibited from further navigation --> return current element
				if (commandResult.nextElementId == retObject.getSurveyElementId()) {
					// invalid bc of restriction on the question itself --> remove response from result tree
					if (QuestionType.isSurveyElementOfTypeQuestion(retObject)) {
						// When navigation is blocked on a question, its response is also removed
						// from the result tree before the unchanged element is prepared again with
						// direction -1 and returned.
						di.sequenceBL().removeFromResponseResultTree(qnnaire, resultToSave, retObject);
					}
					di.prepareElementBL().prepareSurveyElementToShow(qningState.getCurrentSurveyElement(), -1);
					return retObject;
				}
			}
			
			// The survey is fetched again after the command so counter expressions are processed
			// against the model as the handlers left it; the same object is used later for the
			// inspection check.
			surveyCpy = survey();
			di.counterBL().processCounterExpressions(surveyCpy);

		} finally {
			// Persisting in finally stores result and state on every exit of the block, including
			// the blocked-navigation return and any exception from a handler or counter
			// processing.
			di.dao().resultDao().storeResult(resultToSave, qnnaire.getQuestionnaireId());
			di.dao().surveyStateDao().storeQningState(qningState);
		}

		// Status 2 or 3 after the command finishes the result and returns null; status 5 finishes
		// it and continues with the next survey.
		if(qningState.getStatus() == 2 || 
				qningState.getStatus() == 3) {
			finishQningResult(qningState);
			return null;
		} else if(qningState.getStatus() == 5) {
			return proceedWithContiuousSurvey(qningState);
		}
		
		ISurveyElement nextSurveyElement;
		try {
			// The next element is looked up from the handler's nextElementId; a found element and
			// its ID are passed to the inspection BL, which decides whether adaption and
			// inspection end automatically.
			nextSurveyElement = new RetrieveElementBL(di).retrieveNextSurveyElement(inspectionCommandCode,
					retObject, commandResult.nextElementId, qningState);
			if (nextSurveyElement != null) {
				final int nextElementId = nextSurveyElement.getSurveyElementId();
				// nextSurveyElement is not part of inspection --> closing inspection
				di.bl().inspectionBL().autoEndAdaption(nextSurveyElement);
				di.bl().inspectionBL().autoEndInspection(nextElementId);
			}
			// A validation message that did not block navigation is carried on to the next
			// element.
			if (nextSurveyElement != null && commandResult.validationMessage != null) {
				nextSurveyElement.addMessage(commandResult.validationMessage);
			}
			qningState.setCurrentSurveyElement(nextSurveyElement);

		} catch (MQuestI18nMessageException e) {
			// e.g. error because of to many elements in sequence
			// add message and return current element
			if (retObject != null) {
				retObject.addMessage(getMessage(e));
			}
			// Retrieval runs after the finally block, so the state is stored again here; its
			// current element stays as it was because the assignment after retrieval was not
			// reached.
			di.qningStateBL().storeQningState(qningState);
			return retObject;
		}

		// Status 4 at this point ends the questioning: questionnaires of type 2 continue with a
		// fresh survey, all others finish and return null.
		if (qningState.getStatus() == 4) {
			if (qnnaire.getType() == 2) {
				return proceedWithContiuousSurvey(qningState);
			} else {
				finishQningResult(qningState);
				return null;
			}
		}
		
		// Global variables are initialized for the new element before the paused question ID is
		// moved to it.
		di.bl().globalVarBL().initializeOnStart(inspectionCommandCode, nextSurveyElement);
		
		// While an inspection runs the paused question ID is not moved.
		if (!surveyCpy.runsInspection()) {
			resultToSave.setPausedQuestionID(nextSurveyElement.getSurveyElementId());
		}
		// store state
		di.resultDao().storeResult(resultToSave, qnnaire.getQuestionnaireId());
		// prepare next element to show (UI)
		di.prepareElementBL().prepareSurveyElementToShow(qningState.getCurrentSurveyElement(), inspectionCommandCode);
		return nextSurveyElement;
	}
	
	/**
	 * Finishes the current result and immediately starts the next one in the same state by
	 * recursing into getNextSurveyElement with code 16, the code that runs initNewQning. The
	 * companion context and the old result ID are captured before the restart and compared with
	 * the new result ID in continuousSurveyHook.
	 */
	private ISurveyElement proceedWithContiuousSurvey(IQuestioningState qningState) throws MQuestBusinessException {
		finishQningResult(qningState);

		String propValue = di.dao().propertyDao().getUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING,
				true, true);
		// parseBoolean yields false for null or any text other than a case-insensitive "true", so
		// the controller action between surveys runs only when the property is explicitly true and
		// a callback is set.
		boolean uploadContinuousSurveyResults = Boolean.parseBoolean(propValue);
		if (uploadContinuousSurveyResults && surveyControllerCallback != null) {
			surveyControllerCallback.doActionBetweenContinuousSurveys();
		}

		// continue with next survey
		CompanionSurveyContext context = getCompanionSurveyContext(qningState);
		int oldResultId = qningState.getResultPersistId();
		ISurveyElement nextSurveyElement = getNextSurveyElement(
				16, null, qningState.getId());
		continuousSurveyHook(context, oldResultId, qningState.getResultPersistId());
		return nextSurveyElement;
	}
	
	/**
	 * In environments 7, 10 and 12 the code passes through unchanged. Elsewhere code 1 on an
	 * element of type 101, 102 or 103 becomes 19; for example msg 1 on type 102 returns 19, while
	 * msg 1 on type 5 or msg 2 on type 102 is returned as is.
	 */
	private int mapChapterOverviewNavigation(int msg, ISurveyElement varRetObject){
		boolean suppressMapping = false;
		suppressMapping |= AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 7;
		suppressMapping |= AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 10;
		suppressMapping |= AbstractQuestioningBaseFactory.getInstance().getEnvironment() == 12;
		if(suppressMapping){
			return msg;
		}
		else{
			if(msg == 1 && varRetObject != null &&
				(varRetObject.getType() == 101 ||
				 varRetObject.getType() == 102 ||
				 varRetObject.getType() == 103)) {
				return 19;
			} else {
				// do not change anything
				return msg;
			}
		}
	}

	/**
	 * Within a transaction, deletes iteration index of the dynamic chapter from the result. Only
	 * when the BL reports a deletion is the choice at that index removed from the element and the
	 * overview text rebuilt; the element is changed in place and returned either way.
	 */
	@Override
	public ISurveyElement deleteDynamicIteration(ISurveyElement element, int index, long surveyId) throws MQuestBusinessException {
		final IMQuestTransactionManager txManager =
			AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		try {
			txManager.startTansaction();
			// remove choice from choices
			IQuestioningState qstate = di.qningStateBL().getQningState(surveyId);
			IBQuestionnaire bQnnaire = qstate.getBQuestionnaire();
			IBResult bResult = qstate.getBResult();

			boolean deletedIteration = di.dynamicChapterBL().deleteIteration(
					element.getSurveyElementId(), index, bQnnaire, bResult);
			if(deletedIteration) {
				IChoice[] newChoices = SurveyModel.removeChoiceAtIndex(element.getChoices(), index);
				
				IBChapter chapter = (IBChapter)element;
				chapter.setChoices(newChoices);

				// reapply overviewtext-template, if defined
				IBChapter bChapter = di.questionnaireDao().getChapter(
						bQnnaire.getQuestionnaireId(), chapter.getChapterId(), bQnnaire.getCurrentLanguage());
				// The text is reloaded from the DAO in the questionnaire's current language, so
				// the stored template rather than the displayed text is the base; an empty
				// template falls back to the default overview text, otherwise its expressions are
				// resolved against the result.
				String chapterText = bChapter.getText();
				if (StringUtil.isNullOrEmptyString(chapterText)) {
					chapterText = di.bl().dynamicChapterBL().defaultOverviewText(bChapter);
				} else {
					chapterText = di.expressionBL().getReplacedExpressionsText(
							chapterText, bQnnaire, bResult, chapter.getSurveyElementId());
				}
				chapter.setText(chapterText);
			}
			// The transaction is flagged successful whenever no exception occurred, including when
			// nothing was deleted.
			txManager.setTransactionSuccessful();
		} finally {
			txManager.endTransaction();
		}
		return element;
	}

	/**
	 * Handles an action inside a composite question: checks that the chapter enables composite
	 * action events, stores the sub-question responses, lets the composite BL rebuild the
	 * composite for the selected sub-question, and makes the rebuilt composite the current element
	 * prepared with direction 1. Returns null when the chapter is missing or has neither property
	 * set.
	 */
	@Override
	public ICompositeQuestion getCompositeActionEventResult(ISurveyElement varRetObject, IQuestion iQuestion, long surveyId) 
			throws MQuestBusinessException {
		Survey surveyModel = survey();
		if(surveyModel == null) {
			throw new MQuestBusinessException("Error", "Cannot load survey data!");
		}
		
		IBQuestionnaire qnnaire = surveyModel.getQuestionnaire();
		IBResult resultToSave = surveyModel.getResult();
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		
		// determine chapter and check if chapter supports composite action events
		Chapter ibChapter = qnnaire.getChapter(((IBQuestion)varRetObject).getChapterId());
		boolean validChapter = ibChapter != null 
				&& supportsCompositeActionEvents(ibChapter);
		if(!validChapter) {
			 return null;
		}
		// store all responses of composite
		ICompositeQuestion iCompositeQuestion = (ICompositeQuestion) varRetObject;
		// Sub-questions of type 5 are skipped; every other sub-question's response is stored
		// directly to the result.
		for(int i=0; i<iCompositeQuestion.getCompositeQnList().size(); i++) {
			IQuestion compQ = (IQuestion) iCompositeQuestion.getCompositeQnList().get(i);
			if(compQ.getType() == 5) {
				continue;
			}
			di.resultDao().storeResponse(resultToSave, 
					(IBResponse) compQ.getResponse(), qningState.getQuestionnaireId());
		}
		iCompositeQuestion = di.compositeBL().getChangedCompositeDueToSubQuestionSelection(
				iCompositeQuestion, (IBQuestion) iQuestion);
		IBQuestion bQnToSet = (IBQuestion) iCompositeQuestion;
		qningState.setCurrentSurveyElement(bQnToSet);
		di.prepareElementBL().prepareCompositeQuestion(bQnToSet, surveyModel, 1);
		di.qningStateBL().storeQningState(qningState);
		return iCompositeQuestion;
	}

	/**
	 * True when either chapter property is set; both default to false when absent.
	 */
	private boolean supportsCompositeActionEvents(ISurveyElement ibChapter) {
		return ElementPropertiesReader.getBoolValue(ibChapter, 
				"questioning_chapter_composite_matrix_with_audio", false)
				|| ElementPropertiesReader.getBoolValue(ibChapter, 
						"questioning_chapter_question_composite", false);
	}

	@Override
	public String getMediaVarname(long surveyId, ISurveyElement element) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		return di.responseValueBL().getMediaVarname(qningState.getBQuestionnaire(),
				qningState.getBResult(), element.getVarname());
	}
	
	/**
	 * Validates the element's own response and stores it only when validation passes. A message
	 * exception from either step becomes the returned message, so null means the response was
	 * stored; other business exceptions propagate.
	 */
	@Override
	public IMessage validateAndSaveResponse(ISurveyElement element, long surveyId) 
			throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		IBQuestion iBQuestion = (IBQuestion) element;
		IBResponse iBResponse = (IBResponse) iBQuestion.getResponse(); 
	
		IMessage messageToSet = null;
		try {
			di.validationBL().validate(qningState.getBQuestionnaire(), qningState.getBResult(), iBQuestion, 
					iBResponse);
			di.resultDao().storeResponse(qningState.getBResult(), iBResponse, qningState.getQuestionnaireId());
		} catch (MQuestI18nMessageException e) {
			messageToSet = getMessage(e);
		}
		return messageToSet;
	}

	/**
	 * Filtering and the filter-input cache below are both keyed by the result's persist ID.
	 */
	@Override
	public IChoice[] filterChoicesWithInput(long surveyId, ISurveyElement element, String textInput)
			throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		int resultId = qningState.getBResult().getPersistId();
		return di.choiceFilterBL().getFilteredChoices(textInput, element, resultId);
	}

	@Override
	public String getFilterInputCache(long surveyId, ISurveyElement element) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		int resultId = qningState.getBResult().getPersistId();
		return di.choiceFilterBL().getCachedFilterInput(resultId, element.getSurveyElementId());
	}

	/**
	 * Any throwable while filling is logged and swallowed, and the passed context is returned as
	 * far as it was filled.
	 */
	@Override
	public TemplateCoreContext fillTemplateContext(long surveyId, Map<String, String> templateEntries, TemplateCoreContext context) 
			throws MQuestBusinessException {
		try {
			new TemplateBL(di).fillTemplateContext(templateEntries, context);
		} catch (Throwable e) {
			log.error("Error while loading mustache context: ", e);
		}
		return context;
	}

	/**
	 * Without a survey the text is returned untouched; expressions are resolved against the
	 * current element's ID, or -1 when there is no current element.
	 */
	@Override
	public String getReplacedExpressionText(String text, long surveyId) {
		Survey survey = survey();
		if(survey == null) {
			log.error("Cannot resolve expressions without valid survey-context.");
			return text;
		}
		ISurveyElement currentElement = survey.state().currentSurveyElement();
		int pausedId = -1;
		if (currentElement != null) {
			pausedId = currentElement.getSurveyElementId();
		}
		return di.expressionBL().getReplacedExpressionsText(text, survey.getQuestionnaire(), 
				survey.getResult(), pausedId);
	}

	@Override
	public ResultsInformationBL getResultsInformation(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = di.qningStateBL().getQningState(surveyId);
		return new ResultsInformationBL(di.resultDao(),
				state.getTaskId(), state.getQuestionnaireId());
	}

	@Override
	public ResultInformationBL getResultInformation(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = di.qningStateBL().getQningState(surveyId);
		return new ResultInformationBL(di.resultDao(), state.getBResult());
	}

	/**
	 * Returns -1 when the state has no result.
	 */
	@Override
	public int getResultId(long surveyId) throws MQuestBusinessException {
		IBResult result = di.qningStateBL().getQningState(surveyId).getBResult();
		if (result != null) {
			return result.getPersistId();
		}
		return -1;
	}

	/**
	 * Switches language and rebuilds the current element. The application language is adapted
	 * first in every case; the state, result, questionnaire and gvLang global variable change only
	 * when the new language differs from the state's and is offered by the questionnaire.
	 */
	@Override
	public ISurveyElement refreshSurveyElement(String newLanguage, ISurveyElementResponse iResp, 
			long surveyId) throws MQuestBusinessException {
		SurveyLanguage.adaptAppLanguage(di.propertyDao(), newLanguage);
		// synchronize state for application
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		IBQuestionnaire qnnaire = qningState.getBQuestionnaire();
		ISurveyElement ent = qningState.getCurrentSurveyElement();
		String[] langs = qnnaire.getLanguages();
		Survey surveyModel = di.model().survey();
		// For example, with state language "de" and questionnaire languages {"de","en"}, "en"
		// switches everything, while "de" or "fr" only re-prepare the element in the current
		// language; outside inspection the current response is saved before the questionnaire is
		// reloaded.
		if (newLanguage != null && !qningState.getLanguage().equals(newLanguage) &&
				DataStructUtil.arrayContains(langs, newLanguage)) {
			if (!surveyModel.runsInspection()) {
				// save actual response
				di.responseBL().saveResponse(ent, iResp);
			}
			// set new language in state
			qningState.setLanguage(newLanguage);
			qningState.getBResult().setLanguage(newLanguage);
			// load new questionnaire
			qnnaire = di.questionnaireDao().getQuestionnaire(
					qningState.getQuestionnaireId(), newLanguage);
			qningState.setBQuestionnaire(qnnaire);
			// Carries the live survey model's state over to the survey held by qningState after
			// the questionnaire was swapped.
			qningState.getSurvey().applyStateFrom(surveyModel);
			// set application language
			di.propertyDao().setGlobalVarValue("gvLang", newLanguage);
			di.dao().surveyStateDao().storeQningState(qningState);
		}
		// prepare element again using new language
		int surveyElementId = ent.getSurveyElementId();
		Category category = QuestionType.getCategory(ent);
		// Questions are reloaded, composites are rebuilt with direction 1, and chapters are
		// rebuilt only when they are overview or dynamic chapters; other chapters and categories
		// keep the existing element object.
		switch (category) {
		case QUESTION:
			ent = di.questionnaireDao().getQuestion(surveyElementId, qnnaire);
			break;
		case COMPOSITE:
			IBQuestion mQ = di.questionnaireDao().getQuestion(surveyElementId, qnnaire);
			ent = di.compositeBL().buildCompositeQuestion(1, 
					qningState.getBQuestionnaire(), mQ, qningState.getBResult(), 
					qningState.getPathCache());
			break;
		case CHAPTER:
			Chapter chapter = qningState.getBQuestionnaire().getChapter(surveyElementId);
			if (chapter == null) {
				break;
			}
			if (chapter.isChapteroverview()) {
				ent = di.chapterBL().buildChapterQuestion(chapter, qningState.getPathCache());
			} else if (chapter.isDynamicChapter()){
				ent = di.dynamicChapterBL().buildDynamicChapterOverview(chapter);
			}
			break;
		default:
			break;
		}		
		// The element becomes current, is prepared with direction 1 and stored even when the
		// language did not change.
		qningState.setCurrentSurveyElement(ent);
		di.prepareElementBL().prepareSurveyElementToShow(ent, 1);
		di.dao().surveyStateDao().storeQningState(qningState);
		return ent;
	}

	@Override
	public ISurveyElement getCurrentSurveyElement(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		return qningState.getCurrentSurveyElement();
	}

	@Override
	public IQuestionnaire getQuestionnaire(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		return qningState.getBQuestionnaire();
	}
	
	/**
	 * Jumps to a target element ID after the quick-test BL has validated it. Overview chapters are
	 * built and shown directly with quick-test state set up; questions start a quick test with
	 * their collected references and then run through getNextSurveyElement with code 20.
	 */
	@Override
	public ISurveyElement doGoto(long surveyId, int startId, ISurveyElementResponse iResp) 
			throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		IBQuestionnaire qnnaire = qningState.getBQuestionnaire();
		IBResult result = qningState.getBResult();
		int gotoTargetId = di.quickTestBL().validateGotoTarget(startId, qnnaire, result);
		// Any change made by validation is rejected, so the -1 case below is reached only when the
		// caller itself asked for -1, which finishes the questioning.
		if (startId != gotoTargetId) {
			throw new MQuestBusinessException(i18n("QUICK_TEST_TITLE"), i18n("QUICK_TEST_QUESTION_NOT_IN_QNING"));
		}
		if (gotoTargetId == -1) {
			finishQningResult(qningState);
			return null;
		}
		// An ID that is not a question is checked as a chapter; a chapter that is not an overview
		// falls through to the question lookup, and when that finds nothing the questioning is
		// finished.
		if (!di.sequenceBL().idBelongsToAQuestion(gotoTargetId, result, qnnaire)) {
			Chapter overviewChapterQuestion = qnnaire.getChapter(gotoTargetId);
			if (overviewChapterQuestion != null && overviewChapterQuestion.isChapteroverview()) {
				qningState.setCurrentSurveyElementId(overviewChapterQuestion.getChapterId());
				IBChapter ibOverviewChapterQuestion = di.chapterBL().buildChapterQuestion(
						overviewChapterQuestion, null);
				qningState.setCurrentSurveyElement(ibOverviewChapterQuestion);
				// initialize shortcut-stuff, if defined
				di.prepareElementBL().prepareSurveyElementToShow(ibOverviewChapterQuestion, -1);
				di.quickTestBL().initQuickTest(ibOverviewChapterQuestion.getSurveyElementId(), null);
				di.quickTestBL().setGotoTargetReached(true);
				di.quickTestBL().setFirstQnOfQuickTest(ibOverviewChapterQuestion.getSurveyElementId());
				return ibOverviewChapterQuestion;
			}
		}
		// question found in qnnaire --> use getNextSurveyElement for further processing
		IBQuestion question = di.questionnaireDao().getQuestion(gotoTargetId,
				qningState.getBQuestionnaire());
		if (question != null) {
			Vector collectReferences = di.quickTestBL().collectReferences(question, qnnaire, result);
			di.quickTestBL().initQuickTest(question.getQuestionId(), collectReferences);
			// With code 20, nextSurveyElement skips the composite consistency check and sequence
			// entry for the current element but still saves a passed response.
			ISurveyElement nextElement = getNextSurveyElement(20, iResp, qningState.getId());
			return nextElement;
		}
		finishQningResult(qningState);
		return null;
	}
	
	/**
	 * Asks for the first showable element following ID 0 under the current result and path cache.
	 */
	@Override
	public int getStartQuestionId(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		return di.sequenceBL().getFollowingShowableElement(0, qningState.getBQuestionnaire(),
				qningState.getBResult(), qningState.getPathCache());
	}

	@Override
	public void adoptResult(long surveyId, int questionId, int adoptedResultId) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		di.adoptDataSetsBL().adopt(qningState, questionId, adoptedResultId);
	}

	/**
	 * Business exceptions are swallowed, so interrupting never propagates them to the caller.
	 */
	@Override
	public void interruptQuestioningState(long surveyId) {
		try {
			di.surveyEndBL().finishQuestioningRelatedPropertiesAndTasks(surveyId);
		} catch (MQuestBusinessException ex) {
			//no operation
		}
	}

	/**
	 * Ends the questioning through the normal finish path, including the companion status hook.
	 */
	@Override
	public void incorrectQnnairePw(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		finishQningResult(qningState);
	}

	/**
	 * Returns the confirmation or warning to show before a command runs, or null when none is
	 * needed. Codes 14 and 3 return the cancel message from MessageBuilder, worded by training
	 * mode, whether canceled results are kept and whether the questionnaire is a traffic
	 * questionnaire.
	 */
	@Override
	public IMessage confirmCommand(long surveyId, int direction, ISurveyElementResponse iResp) 
			throws MQuestBusinessException{
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		ISurveyElement currentElement = qningState.getCurrentSurveyElement();
		currentElement.getSurveyElementId();
		if(direction == 14 || direction == 3) {
			IBQuestionnaire qnnaire = qningState.getBQuestionnaire();
			boolean isTrainingInstance = qningState.isTrainingMode();
			boolean displayDifferentWarningMessageIfConfirmedForCancel = 
					!isTrainingInstance && qnnaire.isKeepCanceledResult();
			boolean isTrafficQuestionnaire = SurveyModel.isTrafficQuestionnaire(qnnaire);
			return MessageBuilder.getCancelQuestioningMessage(
					qnnaire, displayDifferentWarningMessageIfConfirmedForCancel, 
						isTrafficQuestionnaire, direction, di.propertyDao());
		}

		BMessage messageToSet = null;
		// Code 19 tries the chapter password message first and only then the restart or completion
		// check.
		if(direction == 19) {
			messageToSet = di.chapterBL().getChapterValidationPwMessage(iResp, qningState);
			
			if(messageToSet == null) {
				messageToSet = di.chapterBL().getRestartCompletedChapterOrSimpleCompletionCheckValidation(currentElement, iResp);
			}
		} else if (direction == 23) {
			messageToSet = di.dynamicChapterBL().getDynamicChapterActionConfirmation(direction, 
					currentElement, iResp);
		} else if (direction == 4) {
			messageToSet = getWarning("MESSAGE_TYPE_TITLE_WARNING", "QUESTIONING_CONFIRM_PAUSE_QNING");
		} else if (direction == 1) {
			// For code 1 the checks run in a fixed order and the first non-null message wins:
			// strict validation, chapter password, simple completion, incomplete chapters left,
			// then the dynamic-chapter confirmation.
			messageToSet = di.chapterBL().getStrictValidation(currentElement);
			if (messageToSet == null) {
				messageToSet = di.chapterBL().getChapterValidationPasswordMessage(iResp, qningState);	
			}
			if (messageToSet == null) {
				messageToSet = di.chapterBL().getSimpleCompletionCheckValidation(currentElement);	
			}
			if (messageToSet == null) {
				messageToSet = di.chapterBL().getChapterValidationConfirmationIfIncompleteChaptersAreLeftMessage(qningState);	
			}
			if(messageToSet == null) {
				messageToSet = di.dynamicChapterBL().getDynamicChapterActionConfirmation(
						1, currentElement, iResp);	
			}
		} else if (direction == 2) {
			messageToSet = di.dynamicChapterBL().getDynamicChapterActionConfirmation(direction, 
					currentElement, iResp);
		} else if (direction == 26) {
			// Code 26 warns only when a finished companion dataset exists; otherwise null is
			// returned, as for any code not handled here.
			if(di.companionSurveyBL().hasFinishedCompanionSurveyDataset(qningState)) {
				return getWarning("MESSAGE_TYPE_TITLE_WARNING", "COMPANION_SURVEY_CONFIRM_RESTART");	
			}
		} else if(direction == 30) {
			return getWarning("MESSAGE_TYPE_TITLE_WARNING", "QUESTIONING_CONFIRM_CANCEL_CHAPTER");
		}
		return messageToSet;
	}

	/**
	 * Builds the ACL source for the question and turns on full-text and extended full-text search
	 * from element properties, both off by default.
	 */
	@Override
	public DefaultMutableACLSource getACLSource(long surveyId, ISurveyElement element) throws MQuestBusinessException {
		IQuestioningState state = di.qningStateBL().getQningState(surveyId);
		DefaultMutableACLSource aclSource = di.aclBL().getQuestionAclSource(state.getBQuestionnaire(), state.getBResult(),
				(IBQuestion) element);
		aclSource.setUseFullTextSearch(
				ElementPropertiesReader.getBoolValue(element, "questioning_question_acl_fulltextsearch", false));
		aclSource.setUseExtendedFullTextSearch(
				ElementPropertiesReader.getBoolValue(element, "questioning_question_acl_extended_fulltextsearch", false));
		return aclSource;
	}

	private IMessage getMessage(MQuestI18nMessageException e) {
		return MessageBuilder.buildMessageFromException(e);
	}
	
	private BMessage getWarning(String titleKey, String msgKey) {
		return MessageBuilder.buildWarningMessage(titleKey, msgKey, di.propertyDao());
	}

	@Override
	public void setControllerCallback(SurveyControllerCallback controllerCallback) {
		this.surveyControllerCallback = controllerCallback;
	}

	/**
	 * Clears cached variable definitions in both the expression and the ACL BL; nextSurveyElement
	 * calls this for codes 16, 17 and 170.
	 */
	private void cleanVarDefinitions() {
		di.expressionBL().cleanVarDefinitions();
		di.aclBL().cleanVarDefinitions();
	}

	@Override
	public QuestionVariable getQuestionVariable(String varname) {
		return di.expressionBL().parseQuestVar(varname);
	}

	/**
	 * The survey comes from survey(), that is from the controller callback's ID; without one null
	 * is returned, otherwise the response is looked up in the result's sub-context.
	 */
	@Override
	public IBResponse loadResponse(long surveyId, int surveyElementId) throws MQuestBusinessException {
		final Survey survey = survey();
		if (survey == null) {
			return null;
		}
		final int dataSetSubContextId = survey.getResult().getSurveyContext().getSubContextId();
		return di.responseBL().getQuestionResponse(surveyElementId, dataSetSubContextId, survey).response;
	}

	@Override
	public void saveResponse(long surveyId, IBResponse ibResponse) throws MQuestBusinessException {
		IQuestioningState state = di.qningStateBL().getQningState(surveyId);
		di.resultDao().storeResponse(state.getBResult(), ibResponse, state.getQuestionnaireId());
	}

	/**
	 * Returns null when the state or its result is missing.
	 */
	@Override
	public String getTaskId(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = di.qningStateBL().getQningState(surveyId);
		if (state != null && state.getBResult() != null) {
			return state.getBResult().getCorrespondingTaskId();
		}
		return null;
	}
	
	@Override
	public CompanionSurveyContext getCompanionSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = di.qningStateBL().getQningState(surveyId);
		return di.companionSurveyBL().getCompanionSurvey(state);
	}
	
	@Override
	public CompanionSurveyContext getMasterSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = di.qningStateBL().getQningState(surveyId);
		return di.companionSurveyBL().getMasterSurvey(state);
	}
	
	@Override
	public void willStartCompanionSurvey(long surveyId) throws MQuestBusinessException {
		di.companionSurveyBL().willStartCompanionSurvey(surveyId);
	}

	@Override
	public void didStartCompanionSurvey(int compSurveyResultId, String compSurveyQnnaireName, long surveyId) 
			throws MQuestBusinessException {

		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		di.companionSurveyBL().didStartCompanionSurvey(compSurveyResultId, 
				compSurveyQnnaireName, qningState);
	}

	/**
	 * Master and companion end notifications identify the dataset by the state's result persist
	 * ID.
	 */
	@Override
	public void didEndMasterSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		di.companionSurveyBL().didEndMasterSurvey(qningState.getResultPersistId());
	}

	@Override
	public void didEndCompanionSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = di.qningStateBL().getQningState(surveyId);
		di.companionSurveyBL().didEndCompanionSurvey(qningState.getResultPersistId());
	}

	/**
	 * Only results ending with status 4 or 2 are touched. When a master dataset is present the
	 * status becomes 7; otherwise, for a questionnaire with a companion whose dataset is not
	 * finished, it becomes 8; all other cases keep their status.
	 */
	private void endSurveyHook(IQuestioningState qningState) {
		if(qningState.getStatus() == 4 
				|| qningState.getStatus() == 2) {

			if(di.companionSurveyBL().hasMasterSurveyDataset()) {
				// corresponding master questionnaire is running
				qningState.setStatus(7);
			} else if(SurveyModel.hasCompanionSurvey(qningState.getBQuestionnaire())) {
				if(!di.companionSurveyBL().hasFinishedCompanionSurveyDataset(qningState)) {
					// companion should be finished
					qningState.setStatus(8);
				}
			} 
		}
	}

	/**
	 * A questionnaire with a companion yields the companion context; failing that, a running
	 * master dataset yields the master context; null when neither applies. It is read before the
	 * continuous restart, while the state still holds the old result.
	 */
	private CompanionSurveyContext getCompanionSurveyContext(IQuestioningState qningState) {
		if(SurveyModel.hasCompanionSurvey(qningState.getBQuestionnaire())) {
			return di.companionSurveyBL().getCompanionSurvey(qningState);
		}

		if(di.companionSurveyBL().hasMasterSurveyDataset()) {
			return di.companionSurveyBL().getMasterSurvey(qningState);
		}

		return null;
	}

	/**
	 * Re-links master and companion after a continuous restart. Example with master 10, companion
	 * 11 and new result 12: old ID 10 ends master 10 and starts master 12 linked to companion 11;
	 * old ID 11 ends companion 11 and starts companion 12 linked to master 10. A master without a
	 * companion (-1), a null context or any other old ID changes nothing.
	 */
	private void continuousSurveyHook(CompanionSurveyContext companionSurveyContext, int oldId, int newId) {
		if(companionSurveyContext == null) return;
		if(oldId == companionSurveyContext.getMasterSurveyDataSetId()) {
			if(companionSurveyContext.getCompanionSurveyDataSetId() != -1) {
				// end master-questionnaire if a companion is open, and restart master
				di.companionSurveyBL().didEndMasterSurvey(oldId);
				di.companionSurveyBL().didStartContinousMasterSurvey(
						newId, companionSurveyContext.getMasterQuestionnaire(), 
						companionSurveyContext.getCompanionSurveyDataSetId());
			}
		} else if(oldId == companionSurveyContext.getCompanionSurveyDataSetId()) {
			// end companion questionnaire, and restart companion
			di.companionSurveyBL().didEndCompanionSurvey(oldId);
			di.companionSurveyBL().didStartContinousCompanionSurvey(
					newId, companionSurveyContext.getMasterSurveyDataSetId(), 
					companionSurveyContext.getMasterQuestionnaire());
		}
	}

	/**
	 * Builds the navigation tree from the root found for the current element, then marks the
	 * current position and the trail; null without a survey or root.
	 */
	@Override
	public NavigationModel getNavigationModel() {
		Survey survey = survey();
		if(survey == null) {
			return null;
		}
		ISurveyElement currentSurveyElement = survey.state().currentSurveyElement();
		NavigationBL navigationBl = new NavigationBL(di);		
		IBChapter navigationRoot = navigationBl.findNavigationRoot( currentSurveyElement, survey );
		
		if(navigationRoot == null) {
			return null;
		}
		
		NavigationModel navigationModel = navigationBl.buildNavigationModel(navigationRoot);
		navigationBl.markPositionInNavigation(currentSurveyElement, navigationModel, survey);
		navigationBl.markNavigationTrail(navigationModel, survey);
		return navigationModel;
	}

	/**
	 * Resolves the item ID as a chapter of the questionnaire; null when the survey, the chapter or
	 * the current element is missing.
	 */
	@Override
	public ISurveyElement navigationTo(NavigationItem navigationItem, ISurveyElementResponse currentResponse) {
		Survey survey = survey();
		if(survey == null) {
			return null;
		}
		
		int chapterId = navigationItem.getItemId();
		Chapter chapter = survey.getQuestionnaire().getChapter(chapterId);
		if(chapter == null) {
			return null;
		}
		ISurveyElement currentElement = survey.state().currentSurveyElement();
		if(currentElement == null) {
			return null;
		}
		return handleNavigationTo(chapter, currentElement, currentResponse);
	}
	
	/**
	 * Messages are cleared and the response saved before any pause or retrieval replaces the
	 * current element, and the trail records the element being left. The current branch chapter is
	 * paused unless inspection runs, there is no valid branch, or the target is nested on the
	 * current branch.
	 */
	public ISurveyElement handleNavigationTo(Chapter chapter, ISurveyElement currentElement, ISurveyElementResponse currentResponse) {
	
		Survey survey = di.model().survey();
		if(survey == null) {
			return null;
		}

		// clear UI state of current element / hide messages
		di.bl().prepareElementBL().clearMessages(currentElement);
				
		// very important to save response FIRST
		if( !survey.runsInspection() ) {
			di.bl().responseBL().saveResponse(currentElement, currentResponse);
		}
		
		// remember the element we are navigating away from
		survey.setNavigationTrailElementId(currentElement.getSurveyElementId());
		
		HierarchyBL hierarchyBl = new HierarchyBL(di);
		NavigationContext navigationContext = hierarchyBl.findNavigationContext(currentElement.getSurveyElementId());
		
		boolean hasPausedChapter = false;
		// NO PAUSING NECESSARY because:
		//  - we are in inspection mode
		//  - we don't have a branch
		//  - we navigate NESTED from/on our current branch
		//  otherwise pause current
		if( !(survey.runsInspection() || !navigationContext.isValid() || navigationContext.isNestedOn(currentElement)) ) 
		{
			hasPausedChapter = true;
			di.bl().chapterBL().handlePauseChapterOn(currentElement);
		}
		
		ISurveyElement navigationDestinationElement = 
				retrieveElementOnNavigationTo(chapter, currentElement, survey);

		// could not find element in navigation-destination
		if( navigationDestinationElement == null  ) {
			return null;
		}
		
		// store current-position
		IBResult result = survey.getResult();
		if( !survey.runsInspection() ) {
			result.setPausedQuestionID( navigationDestinationElement.getSurveyElementId() );
		}
		// The result is stored whether or not the paused ID was moved.
		di.dao().resultDao().storeResult(survey.getResult(), survey.getQuestionnaire().getQuestionnaireId());

		// A paused-chapter message is added only when a pause happened and the destination differs
		// from the origin.
		if( hasPausedChapter && (currentElement.getSurveyElementId() != navigationDestinationElement.getSurveyElementId()) ) {
			BMessage pausedChapterMsg = new BMessage();
			pausedChapterMsg.setTitle( i18n("SURVEY_CHAPTER_PAUSED_TITLE") );
			// The localized text is a format string that receives the name of the branch chapter
			// that was paused.
			pausedChapterMsg.setMessage( String.format( 
					i18n("SURVEY_CHAPTER_PAUSED_MESSAGE"), survey.getQuestionnaire().getChapter(navigationContext.branchId()).getName() ) );
			pausedChapterMsg.setMessageType(4);		
			
			navigationDestinationElement.addMessage( pausedChapterMsg );
		}
		
		return navigationDestinationElement;
	}
		
	/**
	 * Resets any adaption, and resets an inspection only when it was triggered by fast navigation
	 * or by entering a complete chapter. Overview chapters are retrieved through inspection with
	 * command 1, dynamic chapters yield null, and other chapters go through branch retrieval; a
	 * found element becomes current, is prepared with command 1 and the state is stored.
	 */
	private ISurveyElement retrieveElementOnNavigationTo(Chapter chapter, ISurveyElement currentElement, Survey survey) {
		final int NAVIGATION_CMD = 1;
		try {
			IQuestioningState qningState = di.bl().qningStateBL().getQningState(survey.getSurveyId());
			survey.getAdaptionContext().reset(); // end possible adaption		
			// reset inspection if our objective is a fast-navigation
			if(
				survey.getInspectionContext().trigger == Survey.Inspection.Trigger.on_fast_navigation ||
				survey.getInspectionContext().trigger == Survey.Inspection.Trigger.on_enter_complete_chapter
			) 
				survey.getInspectionContext().reset();
			
			ISurveyElement navigationDestinationElement = null;
			
			// chapter-overview: let the system handle everything for us
			if( chapter.isChapteroverview() ) {
				navigationDestinationElement = 
						new RetrieveElementBL(di).retrieveElementOnInspection(chapter.getSurveyElementId(), 1, survey);
			// dynamic chapters cannot be navigated to
			} else if( chapter.isDynamicChapter() ) {
				navigationDestinationElement = null;
			//branch question
			} else {
				navigationDestinationElement = retrieveElementInBranch(chapter, currentElement, survey, qningState);
			}
			
			// could not find element in navigation-destination
			if( navigationDestinationElement == null  ) {
				log.error("Did not find element in navigation-destination: " + chapter.getName());
				return null;
			}
			qningState.setCurrentSurveyElement(navigationDestinationElement);
			di.bl().prepareElementBL().prepareSurveyElementToShow(navigationDestinationElement, NAVIGATION_CMD);
			di.dao().surveyStateDao().storeQningState(qningState);
			return navigationDestinationElement;
		} catch (MQuestBusinessException e) {
			log.error("Error while trying to navigate to " + chapter.getName(), e);
			return null;
		}
	}

	/**
	 * Chooses target and command by chapter state: a complete chapter starts an inspection on its
	 * parent triggered by fast navigation and uses command 35; a paused chapter takes the value
	 * returned by removing it from the result's semicomplete chapter IDs; any other state asks the
	 * sequence BL for the next element in the survey tree, with command 19.
	 */
	private ISurveyElement retrieveElementInBranch(Chapter chapter, ISurveyElement currentElement, Survey survey,
			IQuestioningState qningState) throws MQuestBusinessException {
		Integer navigationTargetElementId = null; 
		int navigationCmd = 19;
		int chapterId = chapter.getSurveyElementId();
		ChapterStateBL.State chapterState = di.bl().chapterStateBL().getState(chapterId);
		switch (chapterState) {
		case COMPLETE: { // navigate INTO is not necessary here as we only want to look at the data
			// we are navigating from outside: only update data
			int parentId = chapter.getParentId();
			di.bl().inspectionBL().initInspection(parentId, survey, Survey.Inspection.Trigger.on_fast_navigation);
			navigationTargetElementId = di.bl().inspectionBL().getNextElementIn(chapterId);
			navigationCmd = 35;
		} break;
		case PAUSED: { // remove from semicomplete chapters list and navigate INTO
			navigationTargetElementId = survey.getResult().getSemicompleteChapterIds().remove( chapterId );
		} break;
		default: { // navigate INTO
			navigationTargetElementId = di.bl().sequenceBL().getNextElementInSurveyTree(chapterId, survey);
		} break;
		}
		di.bl().inspectionBL().enterAdaptionOnFastNavigation(chapter, navigationTargetElementId);
		ISurveyElement navigationDestinationElement =
				new RetrieveElementBL(di).retrieveNextSurveyElement(navigationCmd, currentElement, navigationTargetElementId, qningState);
		// The element must be current before hidden handling, because nextSurveyElement starts
		// from the state's current element when it answers a hidden question.
		qningState.setCurrentSurveyElement(navigationDestinationElement);
		navigationDestinationElement = handleHiddenElements(navigationDestinationElement, qningState, navigationCmd);
		return navigationDestinationElement;
	}

	/**
	 * Stores the result only when survey, questionnaire and result are all present; otherwise does
	 * nothing.
	 */
	private void saveResult(Survey surveyModel) {
		if(surveyModel == null) return;
		IBQuestionnaire qnnaire = surveyModel.getQuestionnaire();
		IBResult resultToSave = surveyModel.getResult();
		if(qnnaire == null || resultToSave == null) return;
		di.resultDao().storeResult(resultToSave, qnnaire.getQuestionnaireId());
	}

	/**
	 * Returns false when there is no survey.
	 */
	@Override
	public boolean runsInspection() {
		Survey survey = di.model().survey();
		if(survey == null) {
			return false;
		}
		return survey.runsInspection();
	}

	/**
	 * After the inspection BL ends the inspection and returns an element, the paused ID moves to
	 * it unless an inspection is still running, and the result is stored.
	 */
	@Override
	public ISurveyElement endInspection() {
		Survey survey = di.model().survey();
		if(survey == null) {
			return null;
		}
		
		final ISurveyElement newElement = di.bl().inspectionBL().endInspection();
		if(newElement == null) {
			return null;
		}
		
		// store current-position
		IBResult result = survey.getResult();
		if( !survey.runsInspection() ) {
			result.setPausedQuestionID( newElement.getSurveyElementId() );		
		}
		
		saveResult(survey);
		return newElement;
	}

	@Override
	public String inspectionHeaderText() {
		Survey survey = di.model().survey();
		if(survey == null) {
			return "";
		}
		
		if( ! survey.runsInspection() ) {
			return "";
		}
		
		ISurveyElement element = survey.state().currentSurveyElement();
		if(element == null) {
			return "";
		}
		
		Category category = QuestionType.getCategory(element);
		if(category == Category.CHAPTER) {
			return "";
		}
		
		return "";
	}

	/**
	 * Enters adaption on the current element, makes it the paused question, stores the result and
	 * prepares it again with direction 42; does nothing without a survey or current element.
	 */
	@Override
	public void enterAdaption() {
		// *** fetch and check prerequisites ***
		Survey survey = survey();
		if(survey == null) {
			return;
		}
		
		ISurveyElement currentElement = survey.state().currentSurveyElement();
		if(currentElement == null) {
			return;
		}
		
		// *** enter adaption ***
		di.bl().inspectionBL().enterAdaptionOn( currentElement.getSurveyElementId(), survey );
		
		// *** commit cause we have navigated ***
		// set current element of survey as new paused-question in our result
		IBResult result = survey.getResult();
		result.setPausedQuestionID( currentElement.getSurveyElementId() );
		saveResult(survey);
		
		// *** change UI ***
		final PrepareElementBL prepareBl = new PrepareElementBL(di);
		prepareBl.prepareSurveyElementToShow(currentElement, 42);
	}

	/**
	 * The inspection BL finds the chapter, and prepareElement with direction 33 makes it current,
	 * resolves hidden questions and prepares it; null when no chapter matches or preparation
	 * fails, the latter being logged.
	 */
	@Override
	public ISurveyElement inspectElementWithProperty(String propertyName, String propertyValue) {
		ISurveyElement inspectedChapter = di.bl().inspectionBL().inspectChapter(propertyName, propertyValue);
		if(inspectedChapter != null) {
			ISurveyElement preparedElement = prepareElement(inspectedChapter, 33);
			if(preparedElement != null) {
				return preparedElement;
			} else {
				log.error(String.format("Error inspecting chapter with property (%s=%s)!", propertyName, propertyValue));
			}
		}
		return null;
	}

	/**
	 * Both dynamic-chapter inspections, preset and index based, prepare their iteration with
	 * direction 23.
	 */
	@Override
	public ISurveyElement inspectDynamicPreset(String chapterVarName, String property, String value) {
		ISurveyElement inspectedIteration = 
				di.bl().inspectionBL().inspectDynamicPreset(chapterVarName, property, value);
		if(inspectedIteration != null) {
			ISurveyElement preparedElement = prepareElement(inspectedIteration, 23);
			if(preparedElement != null) {
				return preparedElement;
			} else {
				log.error(String.format("Error inspecting preset-iteration of [%s] with parameter [%s=%s]!", 
						 chapterVarName, property, value));
			}
		}
		return null;
	}

	@Override
	public ISurveyElement inspectDynamicIteration(String chapterVarName, int iterationIndex) {
		ISurveyElement inspectedIteration = 
				di.bl().inspectionBL().inspectDynamicIteration(chapterVarName, iterationIndex);
		if(inspectedIteration != null) {
			ISurveyElement preparedElement = prepareElement(inspectedIteration, 23);
			if(preparedElement != null) {
				return preparedElement;
			} else {
				log.error(String.format("Error inspecting dynamic-iteration of [%s] with index [%s]!", 
						 chapterVarName, iterationIndex));
			}
		}
		return null;
	}
	
	/**
	 * Sets the element as current before hidden handling for the same reason as in branch
	 * retrieval, then prepares whatever element that handling ends on; null when state() fails or
	 * a business exception occurs.
	 */
	private ISurveyElement prepareElement(ISurveyElement element, int direction) {
		try {
			IQuestioningState qningState = state();
			if(qningState != null) {
				qningState.setCurrentSurveyElement(element);
				ISurveyElement handledHiddens = handleHiddenElements(
						element, qningState, direction);
				new PrepareElementBL(di).prepareSurveyElementToShow(handledHiddens, direction);
				return handledHiddens;
			} else {
				return null;
			}
		} catch (MQuestBusinessException e) {
			log.error("Cannot prepare element!", e);
		}
		return null;
	}
	
	/**
	 * Keeps task-to-media-file mappings for type 8 elements after a response is saved. Null
	 * elements, composites and chapters are skipped.
	 */
	@Deprecated
	private void createMediaTaskMappings(ISurveyElement element, Category category, ISurveyElementResponse iResp, 
			Survey surveyModel) {
		if (element == null) {
			return;
		}
		// cache media filename
		if (category == Category.COMPOSITE) {
			return;
		}
		if (category == Category.CHAPTER) {
			return;
		}
		
		// The cast relies on the category checks above and on nextSurveyElement calling this only
		// when iResp is set.
		String responseText =  ((IBResponse)iResp).getResponseText();
		
		IBResult result = surveyModel.getResult();
		// For choice types other than 21 and 30, a non-empty response maps the element's media
		// file to the result's task, and an empty one deletes that file's mapping.
		if (element.getType() == 8 &&
				element.getChoiceType() != 21 &&
				element.getChoiceType() != 30) {
			String mediaFilename = 
					di.responseValueBL().getMediaFileName(element, surveyModel);
			if (!StringUtil.isNullOrEmptyString(responseText)) {
				String taskname = result.getCorrespondingTaskId();
				di.dao().taskDao().storeMediaTaskMapping(mediaFilename, taskname);
			} else {
				di.dao().taskDao().deleteMappingForMediaFile(mediaFilename);
			}
		} else if (element.getType() == 8 &&
				element.getChoiceType() == 30) {
			// For choice type 30, all mappings whose file name starts with the media name are
			// deleted first, so parts dropped from the response lose their mappings.
			String mediaFilename = 
					di.responseValueBL().getMediaFileName(element, surveyModel);
			String taskname = result.getCorrespondingTaskId();
			di.dao().taskDao().deleteMappingsForMediaFilePrefix(mediaFilename);
			if (!StringUtil.isNullOrEmptyString(responseText) && 
					!ElementPropertiesReader.getBoolValue(element, 
							MQuestPropertyKeys.CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA, false)) {
				//multiple audio response
				String[] responseParts = responseText.split(";");
				// Unless the custom grid camera property is set, each semicolon-separated part is
				// mapped as name+part; for example media name m with response "a;b" maps "m+a" and
				// "m+b" to the task.
				for (int responseDeltaIndex = 0; 
						responseDeltaIndex < responseParts.length; 
						responseDeltaIndex++) {
					String responseDeltaText = responseParts[responseDeltaIndex];
					String audioFileName = mediaFilename + "+" + responseDeltaText;
					di.dao().taskDao().storeMediaTaskMapping(audioFileName, taskname);
				}
			}
		}
	}

}
