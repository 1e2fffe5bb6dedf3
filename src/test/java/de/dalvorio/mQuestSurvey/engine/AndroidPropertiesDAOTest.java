package de.dalvorio.mQuestSurvey.engine;

import static org.junit.Assert.*;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidPropertiesDAOTest {

	@Test
	public void booleansReadAsTextAndTextsPerLanguage() {
		IMQuestPropertiesDAO dao = new AndroidQuestioningBaseFactory(RuntimeEnvironment.getApplication()).getPropertiesDAO();
		String key = MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING;
		assertFalse(dao.getBoolean(key, true, false));
		dao.setBoolean(key, true, true);
		assertTrue(Boolean.parseBoolean(dao.getUTF(key, true, true)));
		assertEquals("", dao.getMandator());

		I18NTexts.load(RuntimeEnvironment.getApplication());
		I18NTexts.setSystemLanguage("de");
		assertEquals("Abbrechen", dao.getI18NText(I18NTexts.CANCEL_COMMAND_LABEL));
		I18NTexts.setSystemLanguage("xx");
		assertEquals("Cancel", I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
		assertEquals("NO_SUCH_KEY", I18NTexts.getI18NText("NO_SUCH_KEY"));
	}
}
