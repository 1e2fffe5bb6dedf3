/*
 * Turns string properties into booleans with defaults. An instance wraps one property map, and the
 * static helpers pick the map from an element, a chapter or a questioning state's questionnaire
 * and ask for one named flag.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Map;

/**
 * Reads element properties: texts keyed by property name, "true"/"false" for flags.
 */
public class ElementPropertiesReader {

	private final Map<String, String> properties;

	public ElementPropertiesReader(Map<String, String> properties) {
		this.properties = properties;
	}

	public boolean getElementProperty(String key, boolean defaultValue) {
		// A null map behaves like a map without the key, giving the default.
		String value = properties == null ? null : properties.get(key);
		// Only "true", ignoring case, reads as true; any other present value, such as "yes" or
		// "1", gives false rather than the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public static boolean getBoolValue(ISurveyElement element, String key, boolean defaultValue) {
		// A null element gives the default without reading any properties.
		return element == null ? defaultValue
				: new ElementPropertiesReader(element.getElementProperties()).getElementProperty(key, defaultValue);
	}

	/**
	 * A question that gets its response without being shown.
	 */
	public static boolean isHiddenUiQuestion(ISurveyElement element, DependencyInjection di) {
		// Elements of type 9 are never hidden, whatever the property says.
		return element instanceof IBQuestion && element.getType() != 9
				&& getBoolValue(element, "questioning_question_hidden", false);
	}

	/**
	 * True while a questionnaire that takes the start time at its first question has not asked it.
	 */
	public static boolean isResultStarttimeAfterFirstQn(IQuestioningState state) {
		// Once the first question has been asked, the property is not read and the result is
		// false.
		return !state.isFirstQuestionAlreadyAsked() && new ElementPropertiesReader(
				state.getBQuestionnaire().getProperties()).getElementProperty("questionnaire_starttime_after_first_question", false);
	}

	public static boolean isFastChapterNavigationEnabled(IBChapter chapter) {
		return getBoolValue(chapter, "questioning_chapter_fast_navigation", false);
	}

	public static boolean isSkipFirstDynChapterViewAndStartFirstIterationEnabled(IBChapter chapter) {
		return getBoolValue(chapter, "questioning_chapter_dynamic_skip_first_view", false);
	}
}
