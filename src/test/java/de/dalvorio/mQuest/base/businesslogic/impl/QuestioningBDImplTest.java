/*
 * Drives QuestioningBDImpl end to end under Robolectric. Before each test, the questionnaires are
 * copied from test resources into the app's files folder and English texts are loaded. Every test
 * starts a questioning, stores the returned result id in the field the controller callback
 * reports, and then moves through elements with numeric commands via step and stepTo. It checks
 * element ids, texts, messages, states and stored responses along the way. The factory the app
 * installed is kept so its DAOs can be queried and its database closed after each test. newFacade
 * swaps in a fresh facade over the same stored state.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.*;

import android.app.Application;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItem;
import de.dalvorio.mQuest.base.businesslogic.impl.navigation.NavigationItemType;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;
import de.dalvorio.mQuest.mese.types.CompositeActionEvent;
import de.dalvorio.mQuestSurvey.engine.EngineDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestioningBDImplTest {

	private AbstractQuestioningBaseFactory factory;
	private QuestioningBDImpl bd;
	/**
	 * The current result id. Tests assign it from startQning, and both the callback and step read
	 * it, so it must be set before stepping.
	 */
	private long id;
	/**
	 * Counts callbacks between continuous data sets; only the master and companion test checks it.
	 */
	private int actionsBetweenSurveys;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File(app.getFilesDir(), "questionnaires");
		// Files.copy without options throws when the target exists, so each test needs this folder
		// without those files at the start.
		folder.mkdirs();
		for (String name : new String[] { "basic.json", "chapters.json", "nav.json", "composite.json", "vars.json", "master.json", "loop.json" }) {
			try (InputStream in = getClass().getResourceAsStream("/questionnaires/" + name)) {
				Files.copy(in, new File(folder, name).toPath());
			}
		}
		I18NTexts.load(app);
		// English is selected so that the message texts asserted below match.
		I18NTexts.setSystemLanguage("en");
		// the factory the app installed, so that one database serves the test
		factory = AbstractQuestioningBaseFactory.getInstance();
		// Builds the first facade; tests that call newFacade later keep the same factory and
		// database.
		newFacade();
	}

	/**
	 * Closes the database behind the result DAO; the cast fails if that DAO is not an
	 * EngineDatabase.
	 */
	@After
	public void tearDown() {
		((EngineDatabase) factory.getResultDAO()).close();
	}

	/**
	 * The new facade's callback reads the id field at call time, so later reassignments of id are
	 * seen without a new callback.
	 */
	private void newFacade() {
		bd = new QuestioningBDImpl();
		bd.setControllerCallback(new SurveyControllerCallback() {
			public long surveyId() {
				return id;
			}

			public void doActionBetweenContinuousSurveys() {
				actionsBetweenSurveys++;
			}
		});
	}

	/**
	 * A null text sends no response; otherwise the text becomes the response of elementId in the
	 * current result.
	 */
	private ISurveyElement step(int command, int elementId, String text) throws MQuestBusinessException {
		return bd.getNextSurveyElement(command, text == null ? null : new BResponse(elementId, text), id);
	}

	private int stepTo(int command, int elementId, String text) throws MQuestBusinessException {
		ISurveyElement element = step(command, elementId, text);
		// Maps a null element, as after the end or an exit, to -1 so callers can compare plain
		// ints.
		return element == null ? -1 : element.getSurveyElementId();
	}

	@Test
	public void stepsThroughPreconditionsAndHiddenQuestionsToTheStoredEnd() throws Exception {
		id = bd.startQning("ctx", "basic.json", null, "task1");
		// Command 16 with no response opens the questioning at its first element, question 1.
		assertEquals(1, stepTo(16, 0, null));
		// a failed validation keeps the element and tells why
		ISurveyElement e = step(1, 1, "");
		assertEquals(1, e.getSurveyElementId());
		assertEquals("Please answer this question.", e.getMessages().get(0).getMessage());
		// the precondition skips 2, the hidden 3 is answered (smoker * 10) and passed
		e = step(1, 1, "2");
		// With answer 2 the next element shown reads Value 20, the hidden question's 2 * 10.
		assertEquals("Value 20", e.getText());
		// Command 2 goes back from element 4 straight to 1, whose stored answer 2 is shown again.
		e = step(2, 4, null);
		assertEquals(1, e.getSurveyElementId());
		assertEquals("2", e.getResponse().getResponseText());
		// Answer 1 now lets question 2 follow.
		assertEquals(2, stepTo(1, 1, "1"));
		// Element 4 now reads Value 10, following the new answer 1.
		assertEquals("Value 10", step(1, 2, "7").getText());
		// Element 4 takes no text; next leads to the last question, 5.
		assertEquals(5, stepTo(1, 4, null));
		// Answering 5 with a semicolon-joined text ends the questioning, so step yields null and
		// both state queries report 4.
		assertNull(step(1, 5, "a;b"));
		assertEquals(4, bd.getSurveyState(id));
		assertEquals(4, bd.getResultInformation(id).getStatus());
		// After finishSurvey the stored result keeps status 4, but the facade no longer knows the
		// id and throws on a state query.
		bd.finishSurvey(id);
		assertEquals(4, factory.getResultDAO().getResult((int) id).getStatus());
		try {
			bd.getSurveyState(id);
			fail();
		} catch (MQuestBusinessException expected) {
		}
	}

	@Test
	public void chapterCommands() throws Exception {
		id = bd.startQning(null, "chapters.json", null, null);
		ISurveyElement overview = step(16, 0, null);
		// chapters.json opens on an overview of type 101 that offers two chapter choices.
		assertEquals(101, overview.getType());
		assertEquals(2, overview.getChoices().length);
		// Command 19 on overview 10 with choice 111 enters that chapter at question 111.
		assertEquals(111, stepTo(19, 10, "111"));
		assertEquals(112, stepTo(1, 111, "3"));
		// pausing returns to the overview, whose choice then resumes at the paused question
		overview = step(18, 112, "80");
		// After command 18 at 112, the overview's first choice carries id 112 rather than the
		// chapter's first question.
		assertEquals(112, overview.getChoices()[0].getChoiceId());
		assertEquals(112, stepTo(19, 10, "112"));
		// canceling drops the chapter's responses
		assertEquals(10, stepTo(30, 112, null));
		// After canceling, 111 loads an empty text, not null.
		assertEquals("", bd.loadResponse(id, 111).getResponseText());
		assertEquals(121, stepTo(19, 10, "121"));
		// Command 36 at 121 with answer no returns to overview 10.
		assertEquals(10, stepTo(36, 121, "no"));
		// next without a choice leaves the overview, past the validation of its incomplete chapters
		assertEquals(103, step(19, 10, "").getType());
		// The first empty choice gives an element of type 103, and the second moves on to one of
		// type 102.
		assertEquals(102, step(19, 10, "").getType());
		// Command 23 on element 20 opens a new iteration of the dynamic chapter at question 201.
		assertEquals(201, stepTo(23, 20, null));
		// The name given at 201 is filled into the text of the following question.
		assertEquals("Age of Ann?", step(1, 201, "Ann").getText());
		// Command 37 at 202 returns to the iteration listing, which now offers one choice.
		ISurveyElement persons = step(37, 202, "40");
		assertEquals(1, persons.getChoices().length);
		// Next on 20 without a choice goes on to 30, and back returns to 20.
		assertEquals(30, stepTo(19, 20, ""));
		assertEquals(20, stepTo(2, 30, null));
		// exit cancels the result, which this questionnaire does not keep
		assertNull(step(14, 20, null));
		// After the exit the state is 2 and no stored result exists for this id.
		assertEquals(2, bd.getSurveyState(id));
		assertNull(factory.getResultDAO().getResult((int) id));
	}

	@Test
	public void overviewValidationAndDynamicIterations() throws Exception {
		id = bd.startQning(null, "chapters.json", null, null);
		step(16, 0, null);
		step(19, 10, "111");
		step(1, 111, "3");
		// Answering 112 finishes chapter 111 and returns to overview 10.
		assertEquals(10, stepTo(1, 112, "80"));
		ISurveyElement validation = step(19, 10, "");
		// Leaving the overview with chapter 12 open shows a validation element that lists it, and
		// the state becomes 1.
		assertEquals(1, bd.getSurveyState(id));
		assertEquals(12, ((BChapterChoice) validation.getChoices()[0]).getChapterId());
		// Here confirmCommand with command 1 yields a dialog titled Warning.
		assertEquals("Warning", bd.confirmCommand(id, 1, null).getTitle());
		assertEquals(121, stepTo(19, 10, "121"));
		// back on the overview its validation shows again, now with nothing left
		validation = step(1, 121, "yes");
		// Once chapter 12 is done the validation element lists no choices, and a next then leaves
		// for 20 with state 0.
		assertEquals(0, validation.getChoices().length);
		assertEquals(20, stepTo(19, 10, ""));
		assertEquals(0, bd.getSurveyState(id));

		step(23, 20, null);
		step(1, 201, "Ann");
		step(1, 202, "40");
		step(23, 20, null);
		step(1, 201, "Bob");
		ISurveyElement persons = step(1, 202, "50");
		// Two iterations, Ann aged 40 and Bob aged 50, make the listing offer two choices.
		assertEquals(2, persons.getChoices().length);
		// With two iterations present, command 23 now needs a confirmation, and stepping it anyway
		// keeps element 20 with a message.
		assertNotNull(bd.confirmCommand(id, 23, null));
		persons = step(23, 20, null);
		assertEquals(20, persons.getSurveyElementId());
		assertEquals("No more entries can be added to this chapter.", persons.getMessages().get(0).getMessage());
		// Deleting iteration 0 leaves one choice, and command 23 again needs no confirmation.
		persons = bd.deleteDynamicIteration(persons, 0, id);
		assertEquals(1, persons.getChoices().length);
		assertEquals("Person", persons.getText());
		assertNull(bd.confirmCommand(id, 23, null));
		step(19, 20, "2");
		// Choice 2 leads into the remaining iteration, whose name question holds Bob.
		assertEquals("Bob", bd.getCurrentSurveyElement(id).getResponse().getResponseText());
	}

	@Test
	public void fastNavigation() throws Exception {
		id = bd.startQning(null, "nav.json", null, null);
		step(16, 0, null);
		step(19, 10, "111");
		NavigationItem[] items = bd.getNavigationModel().getItems();
		// Three navigation items; the second is a child item for the chapter being answered,
		// marked by hereIam.
		assertEquals(3, items.length);
		assertEquals(NavigationItemType.NAVIGATION_CHILD, items[1].getType());
		assertTrue(items[1].hereIam());
		// leaving a chapter for another pauses it
		ISurveyElement car = bd.navigationTo(items[2], new BResponse(111, "4"));
		assertEquals(121, car.getSurveyElementId());
		assertEquals("The chapter \"Rooms\" has been paused.", car.getMessages().get(0).getMessage());
		items = bd.getNavigationModel().getItems();
		// After the jump, the paused chapter's item shows a recent visit and the third item
		// becomes current.
		assertTrue(items[1].isRecentVisit() && items[2].hereIam());
		assertEquals(111, bd.navigationTo(items[1], new BResponse(121, "no")).getSurveyElementId());
		// navigationTo stored the response passed with the earlier jump, so 111 shows 4.
		assertEquals("4", bd.getCurrentSurveyElement(id).getResponse().getResponseText());
		// the overview goes on with the next chapter by itself
		assertEquals(121, stepTo(1, 111, "4"));
		step(1, 121, "yes");
		// After the second chapter's last question, 122, next returns to overview 10.
		assertEquals(10, stepTo(1, 122, "red"));
		// a complete chapter is inspected
		assertEquals(111, bd.navigationTo(bd.getNavigationModel().getItems()[1], null).getSurveyElementId());
		// Navigating into a complete chapter starts an inspection; endInspection returns to
		// overview 10 and stops it.
		assertTrue(bd.runsInspection());
		assertEquals(10, bd.endInspection().getSurveyElementId());
		assertFalse(bd.runsInspection());
	}

	/**
	 * Casts the element to a composite and returns the sub-question at index.
	 */
	private static IBQuestion sub(ISurveyElement composite, int index) {
		return (IBQuestion) ((ICompositeQuestion) composite).getCompositeQnList().get(index);
	}

	@Test
	public void compositeQuestions() throws Exception {
		id = bd.startQning(null, "composite.json", null, null);
		// composite.json opens on a composite question.
		BCompositeQuestion composite = (BCompositeQuestion) step(16, 0, null);
		// 402 waits for its precondition; answering the first sub-question adds it
		assertEquals(2, composite.getCompositeQnList().size());
		sub(composite, 0).getResponse().setResponseText("1");
		// Only the first sub-question's response object is changed; the action event call
		// re-evaluates the composite and returns the same instance.
		assertSame(composite, bd.getCompositeActionEventResult(composite, sub(composite, 0), id));
		assertEquals(402, sub(composite, 1).getQuestionId());
		// The evaluation leaves an action event of type 123 on the composite.
		assertEquals(123, ((CompositeActionEvent) composite.getActionEvents().get(0)).getType());
		// an invalid sub-response keeps the composite and marks the sub-question
		BResponse response = new BResponse(401, "");
		// A composite response carries its sub-responses keyed by question id, while the outer
		// text stays empty.
		response.getSubResponses().put(401, new BResponse(401, "1"));
		response.getSubResponses().put(402, new BResponse(402, ""));
		assertEquals(401, bd.getNextSurveyElement(1, response, id).getSurveyElementId());
		// Validation fails on the empty 402, so the composite stays at 401 and 402 gets one
		// message.
		assertEquals(1, sub(composite, 1).getMessages().size());
		// 402 evaluates ad hoc: with the other answer it is dropped before validation
		sub(composite, 0).getResponse().setResponseText("2");
		response.getSubResponses().get(401).setResponseText("2");
		// With 2 in both the model and the response, next goes on to 50 and stores 401's answer.
		assertEquals(50, bd.getNextSurveyElement(1, response, id).getSurveyElementId());
		assertEquals("2", bd.loadResponse(id, 401).getResponseText());
		// back into the composite, built again from its first question
		assertEquals(2, ((ICompositeQuestion) step(2, 50, null)).getCompositeQnList().size());
		// the end command of a composite finishes the result
		assertNull(bd.getNextSurveyElement(26, response, id));
		// Command 26 leaves the stored result at status 4.
		assertEquals(4, factory.getResultDAO().getResult((int) id).getStatus());
		// A rebuilt composite shows the stored answer in the first sub-question's text, Pets: 2.
		assertEquals("Pets: 2", sub(bd.buildCompositeSurvey(), 0).getText());
	}

	@Test
	public void confirmsCommands() throws Exception {
		id = bd.startQning(null, "basic.json", null, null);
		step(16, 0, null);
		// Commands 14, 3 and 4 each have a confirmation text, and command 26 on this questionnaire
		// has none.
		assertEquals("Cancel the questioning? The answers are kept as a canceled data set.", bd.confirmCommand(id, 14, null).getMessage());
		assertEquals("Cancel this data set and start the next one?", bd.confirmCommand(id, 3, null).getMessage());
		assertEquals("Pause the questioning?", bd.confirmCommand(id, 4, null).getMessage());
		assertNull(bd.confirmCommand(id, 26, null));

		id = bd.startQning(null, "chapters.json", null, null);
		step(16, 0, null);
		// On the overview, choice 121 asks for confirmation of message type 5, while the same
		// choice with ;pw appended passes without one.
		assertEquals(5, bd.confirmCommand(id, 19, new BResponse(10, "121")).getMessageType());
		assertNull(bd.confirmCommand(id, 19, new BResponse(10, "121;pw")));
		// a chapter left before its end is not complete, one answered to its end is
		step(19, 10, "111");
		step(36, 111, "1");
		// Command 36 left chapter 111 before its end, so choosing it again asks nothing.
		assertNull(bd.confirmCommand(id, 19, new BResponse(10, "111")));
		step(19, 10, "111");
		step(1, 111, "1");
		step(1, 112, "1");
		// Answering 111 and 112 completes the chapter, and choosing it then asks whether to reopen
		// it.
		assertEquals("This chapter is complete. Open it again?", bd.confirmCommand(id, 19, new BResponse(10, "111")).getMessage());
	}

	@Test
	public void switchesLanguage() throws Exception {
		// With this property set, a change of questionnaire language also switches the app texts
		// and the gvLang global variable.
		factory.getPropertiesDAO().setBoolean("adapt_app_lang_to_qning_lang", true, true);
		id = bd.startQning(null, "basic.json", null, null);
		assertEquals("Do you smoke?", step(16, 0, null).getText());
		// The current element is rebuilt in German and keeps the passed response 2.
		ISurveyElement question = bd.refreshSurveyElement("de", new BResponse(1, "2"), id);
		assertEquals("Rauchen Sie?", question.getText());
		assertEquals("nein", question.getChoices()[1].getText());
		assertEquals("2", question.getResponse().getResponseText());
		assertEquals("de", factory.getPropertiesDAO().getGlobalVarValue("gvLang"));
		assertEquals("Abbrechen", I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
		I18NTexts.setSystemLanguage("xx");
		// An unknown system language falls back to English texts, and an unknown key returns
		// itself.
		assertEquals("Cancel", I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
		assertEquals("NO_SUCH_KEY", I18NTexts.getI18NText("NO_SUCH_KEY"));
		// A language the questionnaire does not offer, here fr, leaves the German text.
		assertEquals("Rauchen Sie?", bd.refreshSurveyElement("fr", null, id).getText());
	}

	@Test
	public void gotoAndQuickTest() throws Exception {
		id = bd.startQning(null, "basic.json", null, null);
		step(16, 0, null);
		assertEquals(1, bd.getStartQuestionId(id));
		// a goto first asks the unanswered questions its target's precondition uses; back leads where it came from
		assertEquals(1, bd.doGoto(id, 2, null).getSurveyElementId());
		// Answering 1 with 2 then reaches the goto target 2, and back from 2 leads to 1.
		assertEquals(2, stepTo(1, 1, "2"));
		assertEquals(1, stepTo(2, 2, null));
		try {
			bd.doGoto(id, 99, null);
			fail();
		} catch (MQuestBusinessException e) {
			// A goto to an id absent from the questionnaire throws with this message.
			assertEquals("The question is not part of this questioning.", e.getMessage());
		}
		id = bd.startQning(null, "chapters.json", null, null);
		step(16, 0, null);
		step(19, 10, "111");
		// A goto to the overview id from inside a chapter returns the overview, type 101.
		assertEquals(101, bd.doGoto(id, 10, null).getType());
		factory.getPropertiesDAO().setUTF("quicktest_start_question", "5", true);
		id = bd.startQning(null, "basic.json", null, null);
		// The quick test property makes the next questioning start at question 5 and is removed
		// once used.
		assertEquals(5, stepTo(16, 0, null));
		assertNull(factory.getPropertiesDAO().getUTF("quicktest_start_question", true, false));
	}

	@Test
	public void filtersChoicesAndListsAclEntries() throws Exception {
		id = bd.startQning(null, "vars.json", null, null);
		ISurveyElement fruit = step(16, 0, null);
		IChoice[] choices = bd.filterChoicesWithInput(id, fruit, "AN");
		// The filter AN leaves one choice, Banana, and the input is cached for that element.
		assertEquals(1, choices.length);
		assertEquals("Banana", choices[0].getText());
		assertEquals("AN", bd.getFilterInputCache(id, fruit));
		DefaultMutableACLSource acl = bd.getACLSource(id, fruit);
		// The question's list source has three entries, with full-text search on and extended
		// full-text search off.
		assertEquals(3, acl.getEntries().size());
		assertTrue(acl.isUseFullTextSearch() && !acl.isUseExtendedFullTextSearch());
		// a lookup list of its own goes before the choices
		step(1, 1, "2");
		// Answer 2 at question 1 and answer 4 at question 2 lead to a question whose list holds
		// Ann and Bob.
		assertEquals(Arrays.asList("Ann", "Bob"), bd.getACLSource(id, step(1, 2, "4")).getEntries());
	}

	@Test
	public void expressionsTemplatesVariablesCountersAndGlobalVariables() throws Exception {
		id = bd.startQning(null, "vars.json", null, null);
		step(16, 0, null);
		// Answering 1 with 3 leads to a question whose response is already 6.
		assertEquals("6", step(1, 1, "3").getResponse().getResponseText());
		// fruit is 3 and count is 6, so the template gives 9 and count * 2 gives 12.
		assertEquals("9", bd.getReplacedExpressionText("{{fruit + count}}", id));
		TemplateCoreContext context = bd.fillTemplateContext(id, Collections.singletonMap("twice", "count * 2"), new TemplateCoreContext());
		assertEquals("12", context.get("twice"));
		assertEquals("3", bd.getQuestionVariable("fruit").getValue());
		// Variables know their question: count belongs to question 2, and an unknown name gives
		// null.
		assertEquals(2, bd.getQuestionVariable("count").getQuestionId());
		assertNull(bd.getQuestionVariable("nothing"));
		// the global variable the answer went to starts the next questioning
		id = bd.startQning(null, "vars.json", null, null);
		// The new questioning's first question starts prefilled with 3.
		assertEquals("3", step(16, 0, null).getResponse().getResponseText());
	}

	@Test
	public void surveyFormsAndAdoptedData() throws Exception {
		id = bd.startQning(null, "composite.json", null, null);
		ISurveyForm form = bd.getNextSurveyForm(id, null);
		// Forms group elements by chapter: the first is chapter 40 with two elements.
		assertEquals(40, form.getChapterId());
		assertEquals(2, form.getElements().length);
		form.getElements()[0].getResponse().setResponseText("2");
		form = bd.getNextSurveyForm(id, form);
		// Answering 401 with 2 gives a form that starts at 50 and stores the answer; after the
		// last form, null comes back.
		assertEquals(50, form.getElements()[0].getSurveyElementId());
		assertEquals("2", bd.loadResponse(id, 401).getResponseText());
		assertNull(bd.getNextSurveyForm(id, form));

		// Keeps the first result's id, because id is overwritten by the next start.
		long adopted = id;
		bd.saveResponse(id, new BResponse(50, "done"));
		id = bd.startQning(null, "composite.json", null, null);
		bd.adoptResult(id, 401, (int) adopted);
		// After adopting, 50 holds done from the earlier result while 401 loads empty; adopting
		// from an unknown result id throws.
		assertEquals("done", bd.loadResponse(id, 50).getResponseText());
		assertEquals("", bd.loadResponse(id, 401).getResponseText());
		try {
			bd.adoptResult(id, 401, 999);
			fail();
		} catch (MQuestBusinessException expected) {
		}
		// forms leave hidden questions out and pass overview and dynamic chapters
		id = bd.startQning(null, "basic.json", null, null);
		// basic.json's first form has three elements, and chapters.json's begins at 30.
		assertEquals(3, bd.getNextSurveyForm(id, null).getElements().length);
		id = bd.startQning(null, "chapters.json", null, null);
		assertEquals(30, bd.getNextSurveyForm(id, null).getElements()[0].getSurveyElementId());
	}

	@Test
	public void continuousMasterAndCompanionSurveys() throws Exception {
		factory.getPropertiesDAO().setBoolean(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, true);
		long master = id = bd.startQning(null, "master.json", null, null);
		step(16, 0, null);
		// The calls run in the order willStart, startQning, didStart, which links the new result
		// as companion of the master.
		bd.willStartCompanionSurvey(master);
		long companion = id = bd.startQning(null, "loop.json", null, null);
		bd.didStartCompanionSurvey((int) companion, "loop.json", master);
		CompanionSurveyContext context = bd.getMasterSurvey(companion);
		// The context reports both data set ids and the master's questionnaire.
		assertEquals(master, context.getMasterSurveyDataSetId());
		assertEquals(companion, context.getCompanionSurveyDataSetId());
		assertEquals("master.json", context.getMasterQuestionnaire());
		// Before the companion has finished, command 26 on the master asks nothing.
		assertNull(bd.confirmCommand(master, 26, null));
		// a continuous survey starts its next data set at the end of one, here as companion of the same master
		step(16, 0, null);
		// Answering 1 in loop.json ends the data set and returns question 1 of a new one.
		assertEquals(1, stepTo(1, 1, "5"));
		int next = bd.getResultId(companion);
		assertNotEquals(companion, next);
		assertEquals(4, factory.getResultDAO().getResult((int) companion).getStatus());
		assertEquals(1, actionsBetweenSurveys);
		// The new data set has its own id, the old one is stored with status 4, the callback ran
		// once, and the master now points at the new companion.
		assertEquals(next, bd.getMasterSurvey(master).getCompanionSurveyDataSetId());
		// the master, whose companion was finished, asks before restarting it and ends plainly
		id = master;
		assertNotNull(bd.confirmCommand(master, 26, null));
		assertNull(step(1, 1, "x"));
		assertEquals(4, bd.getSurveyState(master));
		bd.didEndMasterSurvey(master);
		// After didEndMasterSurvey the link is cleared, so the master id reads -1.
		assertEquals(-1, bd.getMasterSurvey(master).getMasterSurveyDataSetId());
		// a master without a finished companion leaves it pending (8)
		id = bd.startQning(null, "master.json", null, null);
		step(16, 0, null);
		assertNull(step(1, 1, "y"));
		// The master ended with state 8 here, where the finished master before showed 4.
		assertEquals(8, bd.getSurveyState(id));
	}

	@Test
	public void inspectionAdaptionAndMarkedCriteria() throws Exception {
		id = bd.startQning(null, "chapters.json", null, null);
		ISurveyElement overview = step(16, 0, null);
		// marking criteria: without a chosen sub-chapter the overview stays, the chosen one offers its criteria
		assertSame(overview, step(101, 10, null));
		// Setting the overview's own response to 111 selects that sub-chapter for command 101.
		overview.getResponse().setResponseText("111");
		ISurveyElement rooms = step(101, 10, null);
		// The criteria element 11 offers two choices; choosing 112 leads there, and answering it
		// returns to 10.
		assertEquals(11, rooms.getSurveyElementId());
		assertEquals(2, rooms.getChoices().length);
		assertEquals(112, stepTo(1, 11, "112"));
		assertEquals(10, stepTo(1, 112, "40"));

		step(19, 10, "121");
		step(1, 121, "blue");
		// The matching chapter password starts an inspection at 121 with an empty header text, and
		// a wrong value gives null.
		assertEquals(121, bd.inspectElementWithProperty("questioning_chapter_password", "pw").getSurveyElementId());
		assertTrue(bd.runsInspection());
		assertEquals("", bd.inspectionHeaderText());
		assertNull(bd.inspectElementWithProperty("questioning_chapter_password", "none"));
		// inspection changes nothing and ends on leaving the chapter
		assertEquals(10, stepTo(1, 121, "green"));
		assertEquals("blue", bd.loadResponse(id, 121).getResponseText());
		// Leaving the chapter ended the inspection and kept blue.
		assertFalse(bd.runsInspection());
		bd.inspectElementWithProperty("questioning_chapter_password", "pw");
		bd.enterAdaption();
		// enterAdaption turns the inspection into an adaption, so green is saved, and
		// endInspection still returns to overview 10.
		assertFalse(bd.runsInspection());
		step(1, 121, "green");
		assertEquals("green", bd.loadResponse(id, 121).getResponseText());
		assertEquals(10, bd.endInspection().getSurveyElementId());

		// Two empty choices leave the overview for the dynamic chapter at 20.
		step(19, 10, "");
		step(19, 10, "");
		step(23, 20, null);
		step(1, 201, "Ann");
		step(1, 202, "40");
		// Iterations are found by index or by a key's value, and one that does not exist gives
		// null.
		assertEquals("Ann", bd.inspectDynamicIteration("persons", 0).getResponse().getResponseText());
		assertNull(bd.inspectDynamicIteration("persons", 1));
		assertEquals(201, bd.inspectDynamicPreset("persons", "person_key", "Ann").getSurveyElementId());
		assertNull(bd.inspectDynamicPreset("persons", "person_key", "Bob"));
	}

	@Test
	public void startNewTrainingPausedRestartedAndInSubContext() throws Exception {
		id = bd.startQningTraining(null, "basic.json", null, null);
		step(16, 0, null);
		step(1, 1, "2");
		step(1, 4, null);
		assertNull(step(1, 5, ""));
		// A training run keeps no stored result even after reaching its end.
		assertNull(factory.getResultDAO().getResult((int) id));

		long first = id = bd.startQning("ctx", "basic.json", null, null);
		step(16, 0, null);
		assertEquals(2, stepTo(1, 1, "1"));
		assertNull(step(4, 2, "5"));
		// Command 4 at 2 with answer 5 pauses and stores status 3.
		assertEquals(3, factory.getResultDAO().getResult((int) first).getStatus());
		id = bd.startPausedQning("ctx", "basic.json", (int) first);
		// startPausedQning resumes with 5 kept, while restartQning begins again at question 1.
		assertEquals("5", step(16, 0, null).getResponse().getResponseText());
		assertNull(step(4, 2, "5"));
		id = bd.restartQning("ctx", "basic.json", (int) first);
		assertEquals(1, stepTo(16, 0, null));
		// a new facade, as after a restart of the app, reads the stored state
		newFacade();
		// The new facade finds the current element from the stored state alone.
		assertEquals(1, bd.getCurrentSurveyElement(id).getSurveyElementId());
		assertEquals(2, stepTo(1, 1, "1"));
		assertEquals(1, stepTo(2, 2, "5"));

		// Sub-context 2 of ctx returns the same id with question 1 still empty; context 0 brings
		// back answer 1, and an unknown context name gives -1.
		assertEquals(id, bd.setupSurveyContext("ctx", 2));
		assertEquals("", bd.loadResponse(id, 1).getResponseText());
		step(1, 1, "2");
		assertEquals("2", bd.loadResponse(id, 1).getResponseText());
		bd.setupSurveyContext("ctx", 0);
		assertEquals("1", bd.loadResponse(id, 1).getResponseText());
		assertEquals(-1, bd.setupSurveyContext("other", 1));
	}

	@Test
	public void validatesAndSavesResponsesAndMapsMedia() throws Exception {
		id = bd.startQning(null, "basic.json", null, "task1");
		ISurveyElement question = step(16, 0, null);
		question.getResponse().setResponseText("3");
		// Answer 3 is not among the offered choices, so a message comes back, while answer 1 gives
		// null and is stored.
		assertEquals("Please choose one of the answers offered.", bd.validateAndSaveResponse(question, id).getMessage());
		question.getResponse().setResponseText("1");
		assertNull(bd.validateAndSaveResponse(question, id));
		assertEquals("1", bd.loadResponse(id, 1).getResponseText());
		bd.saveResponse(id, new BResponse(2, "12"));
		assertEquals("12", bd.loadResponse(id, 2).getResponseText());

		step(1, 1, "1");
		step(1, 2, "12");
		ISurveyElement audio = step(1, 4, null);
		// The media variable name is audio_ followed by the result id.
		assertEquals("audio_" + id, bd.getMediaVarname(id, audio));
		step(2, 5, "a;b");
		// Going back from 5 with two semicolon-separated names leaves two media files for task1,
		// and an empty text there removes them.
		assertEquals(2, factory.getTaskDAO().getMediaFiles("task1").size());
		step(1, 4, null);
		step(2, 5, "");
		assertEquals(0, factory.getTaskDAO().getMediaFiles("task1").size());
	}

	@Test
	public void stateAndResultQueries() throws Exception {
		id = bd.startQning(null, "basic.json", null, "task1");
		step(16, 0, null);
		step(1, 1, "1");
		assertEquals(0, bd.getSurveyState(id));
		// After one answer the state is 0 and the current element is 2.
		assertEquals(2, bd.getCurrentSurveyElement(id).getSurveyElementId());
		assertEquals("basic.json", bd.getQuestionnaire(id).getQuestionnaireId());
		assertEquals(id, bd.getResultId(id));
		assertEquals("task1", bd.getTaskId(id));
		assertEquals(1, bd.getResultInformation(id).getResponseCount());
		assertEquals(1, bd.getResultsInformation(id).getResultCount());
		// One response and one result are counted for this id, and getResultCount with argument 1
		// also gives 1.
		assertEquals(1, bd.getResultsInformation(id).getResultCount(1));
	}
}
