package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.*;

import android.app.Application;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;
import de.dalvorio.mQuestSurvey.engine.AndroidQuestioningBaseFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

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

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File folder = new File(app.getFilesDir(), "questionnaires");
		folder.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/questionnaires/extras.json")) {
			Files.copy(in, new File(folder, "extras.json").toPath());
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
}
