/*
 * Builds composite questions, which gather the consecutive questions of one chapter into a single
 * element, and handles commands issued on them. buildCompositeQuestion finds the first question of
 * the chapter, collects the questions whose preconditions pass and records their ids in the result
 * sequence. ensureCompositeConsistency and getChangedCompositeDueToSubQuestionSelection later
 * re-run those preconditions and keep three things in step: the composite's sub-question list, the
 * result sequence and a list of action events. handleCommandOnComposite validates and stores the
 * sub-responses and picks the next element. Collaborators are reached through the injected
 * DependencyInjection, and several methods return early when di.model().survey() is null.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.CompositeActionEvent;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds no survey state of its own: the current survey, questionnaire and result are fetched
 * through di on each call, so one instance can serve successive surveys.
 */
public class CompositeBL {

    private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(CompositeBL.class);

    /**
     * Single access point to the business-logic, DAO and model layers; every call except
     * getCompositeActionEventDiffModel depends on it.
     */
    private final DependencyInjection di;

    public CompositeBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * Returns a new BCompositeQuestion built from the given question's chapter. Side effect: the
     * id of each shown sub-question is added to the result sequence tree, so calling it twice for
     * the same chapter adds the ids again.
     */
    public IBQuestion buildCompositeQuestion(
            int operation, IBQuestionnaire quest, IBQuestion question, IBResult result, Hashtable allIds) {

        int chapterId = question.getChapterId();
        IBQuestion firstQuestion = null;
        IBQuestion checkQuestion = null;
        int nextId;
        Chapter chapter = quest.getChapter(chapterId);
        Vector questionElements = new Vector();
        // For operations 2 and 34 the given question may sit in the middle of the chapter, so the
        // loop walks backwards to the chapter's first question. For any other operation the given
        // question is taken as the start.
        if ((operation == 2)
            || (operation == 34)) {
            // find first question of composite
            firstQuestion = question;
            int checkChapterId = chapterId;
            while (chapterId == checkChapterId) {
                nextId = di.bl().sequenceBL().getPreviousShowableElementId(
                        firstQuestion.getQuestionId(), result, quest, allIds);
                // The walk also stops when there is no previous element (-1), or when the sequence
                // returns the same id, which would otherwise loop forever.
                if ((nextId == -1) || (nextId == firstQuestion.getQuestionId()))
                    break;
                // In environment 6 the previous id is looked up in the questionnaire's question
                // table to get a persist id, and the question is loaded by persist id and current
                // language. A missing table entry ends the walk.
                if (AbstractQuestioningBaseFactory.getInstance().getEnvironment()
                        == 6) {
                    Integer persistID = (Integer) quest.getQuestions().get(nextId);
                    if (persistID != null)
                        checkQuestion = di.dao().questionnaireDao().getQuestionByPersistId(persistID, 
                                quest.getCurrentLanguage());
                    else
                        checkQuestion = null;
                } else {
                    checkQuestion = di.dao().questionnaireDao().getQuestion(
                            nextId, quest);
                }
                if (checkQuestion == null)
                    break;
                checkChapterId = checkQuestion.getChapterId();
                // Leaving the chapter ends the walk with firstQuestion still on the last question
                // found inside it.
                if (chapterId != checkChapterId)
                    break;
                // When the previous question is the first of a root or overview chapter, it is
                // accepted as the start and the walk ends, even if earlier elements share the
                // chapter.
                if (di.bl().sequenceBL().isFirstQnInRootOrOverviewChapter(nextId,
                        chapterId, result.getQuestioningTree(), result.getResultTree(),
                        quest, result, allIds)) {
                    firstQuestion = checkQuestion;

                    break;
                }
                firstQuestion = checkQuestion;
            }
        } else {
            firstQuestion = question;
        }

        CompositeCompareModel compareModel = null;
        // Compare mode is a chapter property, read once with a false default. When set, the
        // compare header is built from the first question before any rows are added.
        boolean isCompare = ElementPropertiesReader.getBoolValue(chapter,
                "questioning_chapter_composite_matrix_option_compare", false);
        if (isCompare) {// build compare model
            compareModel = new CompositeCompareModel();
            di.bl().compareLoopsBL().buildCompositeCompareHeader(compareModel,
                    firstQuestion, quest);
        }
        IBQuestion compositeElement = firstQuestion;
        // Forward walk from the first question: each element is filtered, and the loop goes on as
        // long as the next element is a question in the same chapter.
        while ((compositeElement != null)
                && ((chapterId == compositeElement.getChapterId()))) {
            boolean showQuestion = checkCompositeElementFilter(compositeElement,
                    quest, result);
            if (showQuestion) {
                questionElements.addElement(compositeElement);
                // Only shown questions enter the result sequence and the compare rows; hidden ones
                // are still stepped over so the walk reaches the end of the chapter.
                di.bl().sequenceBL().addElementIdToResultSequenceTree(
                        quest, result, compositeElement.getQuestionId(), allIds);
                if (isCompare)
                    di.bl().compareLoopsBL().buildCompareQuestionRow(compareModel,
                            compositeElement, quest);
            }
            nextId = di.bl().sequenceBL().getFollowingShowableElement(
                    compositeElement.getQuestionId(), quest, result, allIds);
            // A next id that is a chapter, or -1 or below, ends the composite. Example: questions
            // 10, 11, 12 in chapter 3 followed by chapter id 20 give a composite of 10 to 12
            // (minus any hidden ones).
            if ((quest.getChapter(nextId) != null) || (nextId <= -1))
                break;
            // A null from getQuestion also ends the loop through its null check.
            compositeElement = di.dao().questionnaireDao().getQuestion(
                    nextId, quest);
        }
        // The composite takes the first question's id, variable name, header, help and hint, so it
        // is addressed by the id of its first question even if that question is hidden by its
        // filter.
        BCompositeQuestion newComposite = new BCompositeQuestion(
                questionElements);
        newComposite.setChapterid(chapterId);
        newComposite.setQuestionId(firstQuestion.getQuestionId());

        newComposite.setVarname(firstQuestion.getVarname());
        // Element properties come from the chapter, which is how the chapter-level composite
        // options reach the composite.
        newComposite.setElementProperties(quest.getChapter(
                question.getChapterId()).getElementProperties());
        newComposite.setHeader(firstQuestion.getHeader());
        newComposite.setHelp(firstQuestion.getHelp());
        newComposite.setHelpImageId(firstQuestion.getHelpImageId());
        newComposite.setHint(firstQuestion.getHint());

        newComposite.setAttachment(firstQuestion.getAttachment());

        // The compare model is finished only after all rows are in, then attached to the
        // composite.
        if (isCompare) {
            di.bl().compareLoopsBL().prepareCompositeCompareModel(
                    compareModel, chapter, quest, result);
            newComposite.setCompositeCompareModel(compareModel);
        }
        return newComposite;
    }


    /**
     * Re-evaluates the filters of all sub-questions of a composite if at least
     * one of them uses ad-hoc evaluation, stores their responses and updates
     * the result sequence and the sub-question list of the composite.
     */
    public void ensureCompositeConsistency(ISurveyElement element) {
        Survey survey = di.model().survey();
        if (survey == null) {
            return;
        }

        // Only elements of type 9 are handled; any other element is left untouched.
        if (element.getType() == 9) {
            BCompositeQuestion composite = (BCompositeQuestion) element;
            Vector questions = composite.getCompositeQnList();

            // find out whether at least one question of the composite contains
            // the AdhocEvaluation property --> else we can stop right now
            int i = 0;
            boolean containsAdhoc = false;
            for (i = 0; i < questions.size(); i++) {
                IBQuestion question = (IBQuestion) questions.get(i);
                boolean isAdhoc = ElementPropertiesReader.getBoolValue(question,
                        "questioning_question_composite_adhoc_evaluation", false);
                if (isAdhoc) {
                    containsAdhoc = true;
                    break;
                }
            }
            // Without an ad-hoc sub-question the filters are not re-run, and the list and the
            // result sequence stay as they are.
            if (!containsAdhoc) {
                return;
            }

            IBQuestionnaire questionnaire = survey.getQuestionnaire();
            IBResult result = survey.getResult();
            Hashtable allIds = survey.state().pathCache();

            // All sub-questions are taken out of the result sequence first; the loop adds back
            // those still shown.
            di.bl().sequenceBL().removeCompositeQuestionIdFromResultSeqTree(
                    questions, result, questionnaire);
            Vector newQuestions = new Vector();
            // The loop runs over the current sub-question list, so it can drop questions whose
            // filter now fails but never adds back one removed earlier.
            for (i = 0; i < questions.size(); i++) {
                IBQuestion question = (IBQuestion) questions.get(i);

                boolean showQuestion = checkCompositeElementFilter(question,
                        questionnaire, result);
                if (!showQuestion)
                    continue;

                newQuestions.addElement(question);
                // Questions of type 5 get no stored response; all other shown questions have their
                // response written before their id is re-added to the sequence.
                if (question.getType() != 5)
                    di.dao().resultDao().storeResponse(
                            result, (IBResponse) question.getResponse(),
                            questionnaire.getQuestionnaireId());
                di.bl().sequenceBL().addElementIdToResultSequenceTree(
                        questionnaire, result, question.getQuestionId(), allIds);
            }
            // The shown questions keep their relative order in the replacement list.
            composite.setCompositeQnList(newQuestions);
        }
    }

    /**
     * A sub-question counts as shown only when its precondition check returns the question's own
     * id. Any other id, or any Throwable thrown by the check, makes it count as hidden.
     */
    private boolean checkCompositeElementFilter(IBQuestion question,
                                                IBQuestionnaire quest, IBResult result) {
        boolean res = false;
        try {
            int nextId = di.bl().conditionBL().checkPrecondition(question, result, quest, di.bl().aclBL());
            if (nextId == question.getQuestionId())
                res = true;
        } catch (Throwable ex) {
        }
        return res;
    }


    /**
     * Handles a command on a composite question: validates and stores the
     * sub-responses where required and determines the next element.
     * 
     * @return the command result holding the id of the next element
     */
    public CommandHandlerBL.CommandResult handleCommandOnComposite(
            int command, ISurveyElement element, ICompositeResponse renderModel) {
        // The returned result always carries nextElementId. validationMessage is set only for an
        // invalid command 1, and surveyStatus only for commands 26 and 27.
        CommandHandlerBL.CommandResult result = new CommandHandlerBL.CommandResult();

        Survey survey = di.model().survey();
        if (survey == null) {
            result.nextElementId = -1;
            return result;
        }

        BCompositeQuestion composite = (BCompositeQuestion) element;
        Vector questions = composite.getCompositeQnList();
        // An empty or null sub-question list logs the command and keeps the user on the composite
        // itself.
        if ((questions == null) || (questions.size() == 0)) {
            log.error("Cannot handle command for empty composite: " + command);
            result.nextElementId = element.getSurveyElementId();
            return result;
        }
        int newElementId = -1;
        IBResult toResult = survey.getResult();
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        IBQuestion first = (IBQuestion) questions.elementAt(0);
        IBQuestion last = (IBQuestion) questions.elementAt(questions.size() - 1);

        Vector validationHints = null;
        // Sub-responses are validated and stored unless the render model is null, the command is
        // 19, 14 or 3, or the survey runs an inspection. This means commands 26 and 27 still store
        // the responses before the result is closed.
        if (renderModel != null && command != 19
        		&& command != 14
                && command != 3 
                && !survey.runsInspection()) {
            validationHints = validateAndStoreCompositeResponse(composite, renderModel, questionnaire, toResult);
        } else {
            validationHints = null;
        }

        // handle command
        switch (command) {
            case 1: {
                // Validation hints are only non-empty when validation ran, so skipped commands
                // never stay back for validation.
                if ((validationHints != null) && (validationHints.size() > 0)) {
                    // if something is invalid here, we stay at the first
                    // question of the composite
                    newElementId = first.getQuestionId();
                    // The alert body lists every invalid sub-question; the title is the localized
                    // invalid-answer text, and the exception is built with severity argument 2.
                    String alertText = getCompositeValidationMessage(validationHints);
                    result.validationMessage = MessageBuilder.buildMessageFromException(
                            new MQuestI18nMessageException(
                                    di.dao().propertyDao().getI18NText(
                                            "QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                                    alertText, 2));
                } else {
                    // Moving on starts the search from the last sub-question, so hidden elements
                    // inside the chapter are skipped. Global variables are set only on this valid
                    // path.
                    newElementId = getIdOfFirstElementAfterTheComposite(survey,
                            last.getQuestionId(), composite.getChapterId());
                    setResponseToGlobalVar(composite, questionnaire, toResult);
                }
                break;
            }
            case 2: {
                // Going back finds the element before the first sub-question and takes all
                // sub-question ids out of the result sequence, so they are re-added when the
                // composite is rebuilt.
                newElementId = di.bl().sequenceBL().getPreviousShowableElementId(
                        first.getQuestionId(), toResult, questionnaire,
                        survey.state().pathCache());
                di.bl().sequenceBL().removeCompositeQuestionIdFromResultSeqTree(
                        questions, toResult, questionnaire);
                // With no previous element the user stays on the composite.
                if (newElementId == -1) {
                    newElementId = element.getSurveyElementId();
                }
                break;
            }
            case 16:
            case 170: {
                // Searching from id 0 returns the first showable element of the questionnaire.
                newElementId = di.bl().sequenceBL().getFollowingShowableElement(
                        0, questionnaire, toResult,
                        survey.state().pathCache());
                break;
            }
            case 17: {
                newElementId = first.getQuestionId();
                break;
            }
            case 33:
            {
                // In inspection mode the inspection logic chooses the neighbours, so the result
                // sequence is not touched.
                newElementId = di.bl().inspectionBL().getElementAfterComposite(element);
                break;
            }
            case 34:
            {
                int startid = element.getSurveyElementId();
                newElementId = di.bl().inspectionBL().getElementBefore(startid);
                break;
            }
            case 26: 
            case 27: {
                // Both commands end the questioning: the sub-question ids leave the sequence, the
                // result gets status 4 and is stored, and surveyStatus 3 with next id -1 is
                // returned.
                newElementId = -1;
                di.bl().sequenceBL().removeCompositeQuestionIdFromResultSeqTree(questions, toResult, questionnaire);
                toResult.setStatus(4);
                di.dao().resultDao().storeResult(toResult, questionnaire.getQuestionnaireId());
                result.surveyStatus = 3;
                break;
            }
            // Unknown commands log an error and keep the current element.
            default: {
                log.error("Cannot handle composite-command " + command);
                newElementId = element.getSurveyElementId();
                break;
            }
        }
        result.nextElementId = newElementId;
        return result;
    }

    /**
     * Returns the id of the first showable element after the chapter's questions, starting from
     * question id. It may be a chapter id, a question in another chapter, or -1 when nothing
     * follows.
     */
    public int getIdOfFirstElementAfterTheComposite(Survey survey,
            int id, int chapterId) {
        IBQuestion nextQuestion = null;
        int newElementId = -1;
        IBQuestionnaire questionnaire = survey.getQuestionnaire();
        int nextId = id;
        do {
            newElementId = di.bl().sequenceBL().getFollowingShowableElement(
                    nextId, questionnaire,
                    survey.getResult(), survey.state().pathCache());
            nextId = -1;
            nextQuestion = null;
            // A chapter id or -1 is returned at once; otherwise the question is loaded and its
            // chapter decides whether to go on.
            if (newElementId == -1 || questionnaire.getChapter(newElementId) != null)
                break;
            nextQuestion = di.dao().questionnaireDao().getQuestion(
                    newElementId, questionnaire);
            if (nextQuestion != null) {
                nextId = nextQuestion.getQuestionId();
            }
        }
        while (nextQuestion != null && nextQuestion.getChapterId() == chapterId);
        return newElementId;
    }

    /**
     * Copies each sub-question's response into the global variables, in list order.
     */
    private void setResponseToGlobalVar(ICompositeQuestion composite,
                                        IBQuestionnaire questionnaire, IBResult result) {
        Vector questions = composite.getCompositeQnList();
        for (int i = 0; i < questions.size(); i++) {
            IBQuestion question = (IBQuestion) questions.get(i);
            di.bl().globalVarBL().setResponseToGlobalVar(
                    questionnaire, result, question);
        }
    }

    /**
     * Joins the localized header and the hints with newlines and no trailing newline. Example:
     * hints h1 and h2 give header, newline, h1, newline, h2.
     */
    private String getCompositeValidationMessage(Vector validationHints) {
        StringBuffer messageStr = new StringBuffer();
        messageStr.append(di.dao().propertyDao().getI18NText(
                "VALIDATION_ERROR_MATRIX_ANSWER_MISSING"));

        if (validationHints.size() > 0)
            messageStr.append("\n");
        for (int i = 0; i < validationHints.size(); i++) {
            messageStr.append((String) validationHints.elementAt(i));
            if (i < validationHints.size() - 1)
                messageStr.append("\n");
        }
        return messageStr.toString();
    }


    /**
     * Returns one hint per sub-question that failed validation; an empty vector means every
     * checked answer is valid. Questions of type 5, and questions without a response in the render
     * model, are skipped.
     */
    private Vector validateAndStoreCompositeResponse(BCompositeQuestion composite,
            ICompositeResponse modelResponse, IBQuestionnaire questionnaire, IBResult result) {
        Vector validationHints = new Vector();
        Vector questions = composite.getCompositeQnList();
        for (int i = 0; i < questions.size(); i++) {

            IBQuestion question = (IBQuestion) questions.elementAt(i);
            if (question.getType() == 5) {
                continue;
            }
            IResponse iResponse = modelResponse.getReponse(question.getQuestionId());
            if (iResponse == null) {
                continue;
            }
            IBResponse subResponse = (IBResponse) iResponse;
            // The render model is itself cast to IBResponse, so the model passed in must implement
            // both interfaces. Its end time is copied to each sub-response before saving.
            IBResponse sourceResponse = (IBResponse) modelResponse;
            subResponse.setEndtime(sourceResponse.getEndtime());

            MQuestI18nMessageException msg = validateCompositeElementResponse(question, subResponse, questionnaire, result);

            if (msg != null) {
                String errorText = msg.getMessage();
                // Hint format example: text "Age@@@Years" with error "missing" gives " - [Age -
                // Years]: missing".
                String qnText = question.getText().replace("@@@", " - ");
                validationHints.addElement(" - [" + qnText + "]: " + errorText);
            }
        }
        return validationHints;
    }

    /**
     * Returns the validation exception for one sub-question, or null when it passed. Only
     * MQuestI18nMessageException is caught; other exceptions reach the caller.
     */
    private MQuestI18nMessageException validateCompositeElementResponse(
            IBQuestion question, IBResponse subResponse, IBQuestionnaire questionnaire, IBResult result) 
    {
        MQuestI18nMessageException msg = null;
        try
        {
            // Old messages are cleared first, so a question only shows messages from this run.
            question.deleteMessages();
            // The response is saved before validation, so an invalid answer is still stored; the
            // UIN update runs only when validation does not throw.
            di.bl().responseBL().saveResponse(question, subResponse);

            di.bl().validationBL().validate(questionnaire,result,question,subResponse);
            di.bl().responseValueBL().modifyUIN(questionnaire.getQuestionnaireId(), question, result, subResponse);   
        }
        catch (MQuestI18nMessageException mex)
        {
            question.addMessage(MessageBuilder.buildMessageFromException(mex));
            msg = mex;
        }

        return msg;
    }

    /**
     * Returns the same composite instance, after updating its sub-question list and replacing its
     * action events. With no survey it returns the composite unchanged and leaves its events as
     * they were.
     */
    public ICompositeQuestion getChangedCompositeDueToSubQuestionSelection(ICompositeQuestion composite,
                                                                           IBQuestion question) {
        Survey survey = di.model().survey();
        if (survey == null)
            return composite;

        Vector list = new Vector();
        BCompositeQuestion cq = (BCompositeQuestion) composite;

        boolean isComposite_With_Audio_FollowupQuestion = ElementPropertiesReader.getBoolValue(cq,
                "questioning_chapter_composite_matrix_with_audio", false);
        // The audio option takes priority; only without it is the question-composite option
        // checked. When neither option is set, an empty event list is stored.
        if (isComposite_With_Audio_FollowupQuestion) {
            changeCompositeQuestionWithAudioFollowupQuestions(cq, question, list,
                    survey);
        } else {
            boolean isQuestion_Composite = ElementPropertiesReader
                    .getBoolValue(cq,
                            "questioning_chapter_question_composite",
                            false);
            if (isQuestion_Composite)
                changeCompositeQuestionDueToResponseOfSubQuestion(cq,
                        question, list, survey);
        }
        cq.setActionEvents(list);
        return cq;
    }

    /**
     * Removes the ids of all sub-questions of the composite from the result
     * sequence.
     */
    public void removeCompositeElementIdsFromResultSequence(
            ICompositeQuestion composite, IBQuestionnaire questionnaire, IBResult result) {
        Vector questions = composite.getCompositeQnList();
        for (int i = 0; i < questions.size(); i++) {
            IBQuestion question = (IBQuestion) questions.elementAt(i);
            di.bl().sequenceBL().removeElementIdFromResultSequenceTree(
                    questionnaire, result, question.getQuestionId(), false);
        }
    }

    /**
     * Adds or removes the audio question that follows the given sub-question,
     * depending on whether its precondition is fulfilled, and records the
     * corresponding action event in the given list.
     */
    private void changeCompositeQuestionWithAudioFollowupQuestions(
            BCompositeQuestion composite, IBQuestion question, Vector list,
            Survey survey) {
        // Only an audio question directly following the selected question in the sequence is
        // handled; any other follower leaves the composite unchanged.
        int pos = -1;
        IBQuestion newQuestion = getNextElementInComposite(composite, question,
                survey);
        if (isAudioQuestion(newQuestion)) {
            // A selected question that is not in the composite is ignored.
            pos = indexOfQuestionInComposite(composite, question.getQuestionId());
            if (pos == -1) {
                return;
            }
            // this is the question after which we add or remove the audio
            di.bl().sequenceBL().addElementIdToResultSequenceTree(
                    survey.getQuestionnaire(), survey.getResult(),
                    question.getQuestionId(), survey.state().pathCache());
            // The audio question's slot is right after the selected one. Example: list [A, B, C]
            // with B selected and audio X following gives [A, B, X, C] on addition.
            pos++;
            // we know at this point that it's an audio-question, in case of
            // addition!

            int action = addOrRemoveQuestionFromCompositeQuestionList(
                    composite, newQuestion, survey);
            switch (action) {
            case 123: {
                // Additions are reported with event type 125 rather than 123 so the view can treat
                // audio follow-ups separately.
                composite.getCompositeQnList().add(pos, newQuestion);
                list.addElement(createEventModelEntry(
                        newQuestion,
                        125));
                break;
            }
            case 124: {
                // Removal uses the slot after the selected question, so it relies on the audio
                // question sitting right behind the question that triggered it.
                composite.getCompositeQnList().remove(pos);
                list.addElement(createEventModelEntry(
                        newQuestion,
                        action));
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * Rebuilds the sub-question list of the composite after the response of
     * one of its sub-questions changed: sub-questions whose precondition is
     * fulfilled are kept or added, the others are removed. The resulting
     * action events are collected in the given list.
     */
    private void changeCompositeQuestionDueToResponseOfSubQuestion(
            BCompositeQuestion composite, IBQuestion question, Vector list,
            Survey survey) {
        Vector newCompositeQuestionList = composite.getCompositeQnList();

        // Rebuilding happens only when the changed question belongs to the composite; otherwise
        // the current list is set back unchanged.
        int pos = indexOfQuestionInComposite(composite, question.getQuestionId());
        if (pos != -1) {
            // A new list is built while the old one stays on the composite, because
            // addOrRemoveQuestionFromCompositeQuestionList checks membership against the old list
            // during the walk.
            newCompositeQuestionList = new Vector();

            // initialization-step for searching the next new element
            IBQuestion latestElement = null;

            while (true) {
                // check if the question has already been in composite (and
                // if it should be shown now).
                latestElement = getNextElementInComposite(composite,
                        latestElement, survey);
                if (latestElement == null)
                    break;

                int action = addOrRemoveQuestionFromCompositeQuestionList(
                        composite, latestElement, survey);
                IBQuestionnaire questionnaire = survey.getQuestionnaire();
                IBResult result = survey.getResult();

                switch (action) {
                case 123: {
                    newCompositeQuestionList.addElement(latestElement);
                    list.addElement(createEventModelEntry(latestElement, action));
                    // Newly added questions enter the result sequence at once so later sequence
                    // lookups in the same walk already see them.
                    di.bl().sequenceBL().addElementIdToResultSequenceTree(
                            questionnaire, result, latestElement.getQuestionId(),
                            survey.state().pathCache());
                    break;
                }
                case 124: {
                    // Removed questions are left out of the new list and only reported; their ids
                    // are not taken out of the sequence here.
                    list.addElement(createEventModelEntry(latestElement, action));
                    break;
                }
                case 120: {
                    newCompositeQuestionList.addElement(latestElement);
                    // Questions that stay are reported as events only in environment 12; they are
                    // kept and re-added to the sequence in every environment. Action 121 produces
                    // nothing.
                    if (AbstractQuestioningBaseFactory.getInstance()
                        .getEnvironment() == 12) 
                    {
                        list.addElement(createEventModelEntry(latestElement, action));
                    }
                    di.bl().sequenceBL().addElementIdToResultSequenceTree(
                            questionnaire, result, latestElement.getQuestionId(),
                            survey.state().pathCache());
                    break;
                }
                }
            }
        }
        composite.setCompositeQnList(newCompositeQuestionList);

    }

    /*
     * ============================== helper methods ======================
     */

    /**
     * Returns the element following the given element if it is in the same
     * chapter as the composite, otherwise null. If no element is given, the
     * first sub-question of the composite is returned.
     */
    private IBQuestion getNextElementInComposite(BCompositeQuestion composite,
                                                 IBQuestion latestElement, Survey survey) {
        IBQuestion nextQuestion = null;
        if (latestElement != null) {
            int newId = di.bl().sequenceBL().getFollowingShowableElement(
                    latestElement.getQuestionId(), survey.getQuestionnaire(),
                    survey.getResult(), survey.state().pathCache());
            // A follower in another chapter, or one that cannot be loaded, yields null, which ends
            // the caller's walk.
            if (newId > -1) {
                nextQuestion = di.dao().questionnaireDao().getQuestion(
                        newId, survey.getQuestionnaire());
                if ((nextQuestion == null)
                    || (nextQuestion.getChapterId() != composite.getChapterId()))
                    nextQuestion = null;
            }
        } else
            nextQuestion = (IBQuestion) composite.getCompositeQnList().get(0);
        return nextQuestion;
    }

    /**
     * Builds an event carrying the question and its id, with the given action type.
     */
    private CompositeActionEvent createEventModelEntry(
            IBQuestion question, int actionType) {
        CompositeActionEvent evt = new CompositeActionEvent();
        evt.setQuestionId(question.getQuestionId());
        evt.setQuestion(question);
        evt.setType(actionType);
        return evt;
    }

    /**
     * Determines the action for a sub-question of a composite:
     * <ul>
     * <li>123: the question is not in the composite but must be added
     * <li>124: the question is in the composite but must be removed
     * <li>120: the question is shown and stays in the composite
     * <li>121: the question is not shown and stays out of the composite
     * </ul>
     */
    private int addOrRemoveQuestionFromCompositeQuestionList(
            ICompositeQuestion c, IBQuestion q, Survey survey) {
        boolean isInComposite = (indexOfQuestionInComposite(c, q.getQuestionId()) > -1);
        boolean showQuestion = checkCompositeElementFilter(q,
                survey.getQuestionnaire(), survey.getResult());
        if (!isInComposite && showQuestion) {
            return 123;
        }
        if (isInComposite && !showQuestion) {
            return 124;
        }
        if (showQuestion)
            return 120;
        else
            return 121;
    }

    /**
     * Linear search by question id returning the first match, or -1 for a null composite, a null
     * list or an empty list.
     */
    private int indexOfQuestionInComposite(ICompositeQuestion composite,
                                           int questionId) {
        if ((composite == null) || (composite.getCompositeQnList() == null)
                || (composite.getCompositeQnList().isEmpty()))
            return -1;

        Vector elements = composite.getCompositeQnList();
        for (int i = 0; i < elements.size(); i++)
            if (((IBQuestion) elements.elementAt(i)).getQuestionId() == questionId) {
                return i;
            }
        return -1;
    }

    /**
     * An audio question is one of type 8 with choice type 12; null is not audio.
     */
    private boolean isAudioQuestion(IBQuestion question) {
        return ((question != null) && (question.getType() == 8) && (question
                .getChoiceType() == 12));
    }

    /**
     * Compares two sub-question lists by question id and returns removal events (124) for ids
     * missing from the new list, followed by addition events for ids new to it. Example: old [1,
     * 2, 3] and new [2, 3, 4] give remove 1, then add 4; reordering alone produces no event.
     */
    public Vector getCompositeActionEventDiffModel(Vector oldSequence, Vector newSequence) {
        Vector events = new Vector();
        for (int i = 0; i < oldSequence.size(); i++) {
            IBQuestion oldQuestion = (IBQuestion) oldSequence.elementAt(i);
            boolean foundInNew = false;
            for (int j = 0; j < newSequence.size(); j++) {
                IBQuestion newQuestion = (IBQuestion) newSequence.elementAt(j);
                if (oldQuestion.getQuestionId() == newQuestion.getQuestionId()) {
                    foundInNew = true;
                    break;
                }
            }
            if (!foundInNew) {
                // create remove-subevent
                CompositeActionEvent evt = new CompositeActionEvent();
                evt.setQuestionId(oldQuestion.getQuestionId());
                evt.setQuestion(oldQuestion);
                evt.setType(124);
                events.add(evt);
            }
        }
        for (int i = 0; i < newSequence.size(); i++) {
            IBQuestion newQuestion = (IBQuestion) newSequence.elementAt(i);
            boolean foundInOld = false;
            for (int j = 0; j < oldSequence.size(); j++) {
                IBQuestion oldQuestion = (IBQuestion) oldSequence.elementAt(j);
                if (oldQuestion.getQuestionId() == newQuestion.getQuestionId()) {
                    foundInOld = true;
                    break;
                }
            }
            if (!foundInOld) {
                // create add-subevent
                CompositeActionEvent evt = new CompositeActionEvent();
                evt.setQuestionId(newQuestion.getQuestionId());
                evt.setQuestion(newQuestion);
                // Audio additions get type 125, as in the audio follow-up handling; other
                // additions get 123.
                if (isAudioQuestion(newQuestion))
                    evt.setType(125);
                else
                    evt.setType(123);
                events.add(evt);
            }
        }
        return events;
    }

    /**
     * Builds a composite of all elements of type 5 which have the property
     * "questioning_question_available_in_dataset_summary" set to true.
     * 
     * @return the composite, or null if there is no survey or no such element
     */
    public ISurveyElement buildCompositeSurvey() {

        Survey survey = di.model().survey();
        if (survey == null) {
            log.error("No survey context: cannot build composite survey!");
            return null;
        }
        // All questions of the questionnaire are scanned in the order the DAO returns them, and
        // the composite keeps that order.
        IBQuestion[] questions = di.dao().questionnaireDao().getQuestions(survey
                .getQuestionnaire());
        List list = new ArrayList();
        for (IBQuestion question : questions) {
            if ((question.getType() == 5)
                    && ElementPropertiesReader.getBoolValue(question,
                            "questioning_question_available_in_dataset_summary", false))
                list.add(question);
        }
        if (list.size() == 0)
            return null;
        BCompositeQuestion c = new BCompositeQuestion(new Vector(list));
        // The composite is prepared for display with mode 1 before it is returned, so callers
        // receive it ready to show.
        di.bl().prepareElementBL().prepareSurveyElementToShow(c,
                1);
        return c;
    }
}
