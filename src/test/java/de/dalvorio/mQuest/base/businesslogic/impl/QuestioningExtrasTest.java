package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.*;

import android.app.Application;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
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
import de.dalvorio.mQuestSurvey.engine.AndroidQuestioningBaseFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's further jobs through QuestioningBDImpl, on extras.json.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestioningExtrasTest {

	private AndroidQuestioningBaseFactory factory;
	private QuestioningBDImpl bd;
	private long id;
	private int actionsBetweenSurveys;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File(app.getFilesDir(), "questionnaires");
		folder.mkdirs();
		for (String name : new String[] { "extras.json", "loop.json", "master.json" }) {
			try (InputStream in = getClass().getResourceAsStream("/questionnaires/" + name)) {
				Files.copy(in, new File(folder, name).toPath());
			}
		}
		I18NTexts.load(app);
		I18NTexts.setSystemLanguage("en");
		factory = new AndroidQuestioningBaseFactory(app);
		AbstractQuestioningBaseFactory.setInstance(factory);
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

	private ISurveyElement step(int command, int elementId, String text) throws MQuestBusinessException {
		return bd.getNextSurveyElement(command, text == null ? null : new BResponse(elementId, text), id);
	}

	private int stepTo(int command, int elementId, String text) throws MQuestBusinessException {
		ISurveyElement element = step(command, elementId, text);
		return element == null ? -1 : element.getSurveyElementId();
	}

	/**
	 * Starts extras.json and answers up to the overview chapter 10.
	 */
	private ISurveyElement toOverview() throws MQuestBusinessException {
		id = bd.startQning(null, "extras.json", null, null);
		step(16, 0, null);
		step(1, 1, "Ann");
		return step(1, 2, "2");
	}

	@Test
	public void marksCriteriaInASubChapter() throws Exception {
		ISurveyElement overview = toOverview();
		// without a chosen sub-chapter the overview stays
		assertSame(overview, step(101, 10, null));
		((BResponse) overview.getResponse()).setResponseText("111");
		ISurveyElement rooms = step(101, 10, null);
		assertEquals(11, rooms.getSurveyElementId());
		assertEquals(2, rooms.getChoices().length);
		assertEquals(112, stepTo(1, 11, "112"));
		assertEquals(10, stepTo(1, 112, "40"));
	}

	@Test
	public void inspectsAndAdapts() throws Exception {
		toOverview();
		step(19, 10, "111");
		step(1, 111, "3");
		step(1, 112, "40");
		assertFalse(bd.runsInspection());
		ISurveyElement rooms = bd.inspectElementWithProperty("topic", "rooms");
		assertEquals("3", rooms.getResponse().getResponseText());
		assertTrue(bd.runsInspection());
		// inspection changes no response; adaption does, and ends on leaving the element
		assertEquals(112, stepTo(1, 111, "9"));
		assertEquals("3", bd.loadResponse(id, 111).getResponseText());
		bd.enterAdaption();
		assertFalse(bd.runsInspection());
		assertEquals(10, stepTo(1, 112, "50"));
		assertEquals("50", bd.loadResponse(id, 112).getResponseText());
		assertFalse(bd.runsInspection());
		step(19, 10, "");
		step(23, 20, null);
		assertEquals(20, stepTo(1, 201, "Eve"));
		assertEquals("Eve", bd.inspectDynamicPreset("persons", "preset", "Eve").getResponse().getResponseText());
		assertEquals(201, bd.inspectDynamicIteration("persons", 0).getSurveyElementId());
		assertNull(bd.inspectDynamicIteration("persons", 1));
		assertNull(bd.inspectElementWithProperty("topic", "none"));
		// ending the inspection goes on where the questioning was paused
		assertEquals(20, bd.endInspection().getSurveyElementId());
		assertFalse(bd.runsInspection());
	}

	@Test
	public void continuousCompanionAndMasterSurveys() throws Exception {
		factory.getPropertiesDAO().setUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, "true", true);
		long master = id = bd.startQning(null, "master.json", null, null);
		step(16, 0, null);
		bd.willStartCompanionSurvey(master);
		long companion = id = bd.startQning(null, "loop.json", null, null);
		bd.didStartCompanionSurvey((int) companion, "loop.json", master);
		assertEquals(companion, bd.getCompanionSurvey(master).getCompanionSurveyDataSetId());
		// the end of a continuous survey starts the next one, here as companion of the same master
		step(16, 0, null);
		assertEquals(1, stepTo(1, 1, "5"));
		int next = bd.getResultId(companion);
		assertNotEquals(companion, next);
		assertEquals(4, factory.getResultDAO().getResult((int) companion).getStatus());
		assertEquals(1, actionsBetweenSurveys);
		assertEquals(next, bd.getMasterSurvey(master).getCompanionSurveyDataSetId());
		assertEquals("master.json", bd.getMasterSurvey(master).getMasterQuestionnaire());
		// the master, whose companion was finished, asks before restarting it and ends plainly
		id = master;
		assertNotNull(bd.confirmCommand(master, 26, null));
		assertNull(step(1, 1, "x"));
		assertEquals(4, bd.getSurveyState(master));
		bd.didEndMasterSurvey(master);
		assertEquals(-1, bd.getMasterSurvey(master).getMasterSurveyDataSetId());
		// a master without a finished companion leaves it pending (8)
		id = bd.startQning(null, "master.json", null, null);
		step(16, 0, null);
		assertNull(step(1, 1, "y"));
		assertEquals(8, bd.getSurveyState(id));
	}

	@Test
	public void adoptsTheResponsesOfAnotherResult() throws Exception {
		toOverview();
		int adopted = bd.getResultId(id);
		id = bd.startQning(null, "extras.json", null, null);
		step(16, 0, null);
		bd.saveResponse(id, new BResponse(1, "Zoe"));
		// all but the question the adoption is chosen on
		bd.adoptResult(id, 1, adopted);
		assertEquals("Zoe", bd.loadResponse(id, 1).getResponseText());
		assertEquals("2", step(1, 1, "Zoe").getResponse().getResponseText());
		try {
			bd.adoptResult(id, 1, 999);
			fail();
		} catch (MQuestBusinessException expected) {
		}
	}

	@Test
	public void fillsSurveyForms() throws Exception {
		id = bd.startQning(null, "extras.json", null, null);
		ISurveyForm form = bd.getNextSurveyForm(id, null);
		assertEquals(2, form.getElements().length);
		((BResponse) form.getElements()[0].getResponse()).setResponseText("Ann");
		// the hidden question and the overview and dynamic chapters are passed; 402 is filtered
		form = bd.getNextSurveyForm(id, form);
		assertEquals(40, form.getChapterId());
		assertEquals("Summary Ann", form.getElements()[1].getText());
		form = bd.getNextSurveyForm(id, form);
		assertEquals(50, form.getElements()[0].getSurveyElementId());
		assertNull(bd.getNextSurveyForm(id, form));
	}

	@Test
	public void expressionsTemplatesVariablesCountersAndGlobalVariables() throws Exception {
		toOverview();
		assertEquals("Ann likes 2", bd.getReplacedExpressionText("{{name}} likes {{fruit}}", id));
		// the hidden counter question holds fruit * 2
		assertEquals("4", bd.fillTemplateContext(id, Collections.singletonMap("n", "twice"), new TemplateCoreContext()).get("n"));
		assertEquals(2, bd.getQuestionVariable("fruit").getQuestionId());
		assertEquals("Ann", bd.getQuestionVariable("name").getValue());
		assertNull(bd.getQuestionVariable("nothing"));
		// the name went to its global variable, which a new questioning starts with
		id = bd.startQning(null, "extras.json", null, null);
		assertEquals("Ann", step(16, 0, null).getResponse().getResponseText());
	}

	@Test
	public void filtersChoicesAndGivesAclSources() throws Exception {
		id = bd.startQning(null, "extras.json", null, null);
		// a lookup list of its own, else the choices
		assertEquals(Arrays.asList("Ann", "Bob"), bd.getACLSource(id, step(16, 0, null)).getEntries());
		ISurveyElement fruit = step(1, 1, "Ann");
		IChoice[] choices = bd.filterChoicesWithInput(id, fruit, "AN");
		assertEquals(1, choices.length);
		assertEquals("Banana", choices[0].getText());
		assertEquals("AN", bd.getFilterInputCache(id, fruit));
		DefaultMutableACLSource acl = bd.getACLSource(id, fruit);
		assertEquals(3, acl.getEntries().size());
		assertTrue(acl.isUseFullTextSearch());
		assertFalse(acl.isUseExtendedFullTextSearch());
	}

	@Test
	public void gotoAndQuickTest() throws Exception {
		id = bd.startQning(null, "extras.json", null, null);
		step(16, 0, null);
		assertEquals(1, bd.getStartQuestionId(id));
		// the unanswered question 50's precondition uses comes first, then 50 whatever its precondition
		assertEquals(2, bd.doGoto(id, 50, null).getSurveyElementId());
		assertEquals(50, stepTo(1, 2, "3"));
		assertEquals(2, stepTo(2, 50, null));
		assertEquals(101, bd.doGoto(id, 10, null).getType());
		try {
			bd.doGoto(id, 40, null);
			fail();
		} catch (MQuestBusinessException expected) {
		}
		// a start question set beforehand is gone to on start, once
		factory.getPropertiesDAO().setUTF("quicktest_start_question", "10", true);
		id = bd.startQning(null, "extras.json", null, null);
		assertEquals(10, stepTo(16, 0, null));
		id = bd.startQning(null, "extras.json", null, null);
		assertEquals(1, stepTo(16, 0, null));
	}

	private static IBQuestion sub(ISurveyElement composite, int index) {
		return (IBQuestion) ((ICompositeQuestion) composite).getCompositeQnList().get(index);
	}

	@Test
	public void compositeQuestions() throws Exception {
		toOverview();
		step(19, 10, "");
		BCompositeQuestion composite = (BCompositeQuestion) step(19, 20, "");
		// 402 waits for its precondition
		assertEquals(2, composite.getCompositeQnList().size());
		((BResponse) sub(composite, 0).getResponse()).setResponseText("1");
		assertSame(composite, bd.getCompositeActionEventResult(composite, sub(composite, 0), id));
		assertEquals(402, sub(composite, 1).getQuestionId());
		assertEquals(123, ((CompositeActionEvent) composite.getActionEvents().get(0)).getType());
		// an invalid sub-response keeps the composite and marks the sub-question
		BResponse response = new BResponse(401, null);
		response.getSubResponses().put(401, new BResponse(401, "1"));
		response.getSubResponses().put(402, new BResponse(402, ""));
		assertEquals(401, bd.getNextSurveyElement(1, response, id).getSurveyElementId());
		assertEquals(1, sub(composite, 1).getMessages().size());
		// 402 evaluates ad hoc: with the other answer it is dropped before validation
		((BResponse) sub(composite, 0).getResponse()).setResponseText("2");
		response.getSubResponses().get(401).setResponseText("2");
		assertEquals(50, bd.getNextSurveyElement(1, response, id).getSurveyElementId());
		// back into the composite, built again from its first question
		assertEquals(2, ((ICompositeQuestion) step(2, 50, null)).getCompositeQnList().size());
		// the end command of a composite finishes the result
		assertNull(bd.getNextSurveyElement(26, response, id));
		assertEquals(4, factory.getResultDAO().getResult((int) id).getStatus());
		assertEquals("Summary Ann", sub(bd.buildCompositeSurvey(), 0).getText());
	}
}
