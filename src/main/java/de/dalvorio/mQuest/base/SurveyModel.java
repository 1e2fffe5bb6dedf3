/*
 * Static helpers over questionnaires, elements and choice arrays. The property readers differ on
 * missing data: getBoolProperty tolerates a null property map, while getStringProperty needs the
 * element's map to be non-null.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SurveyModel {

	public static IChoice[] removeChoiceAtIndex(IChoice[] choices, int index) {
		// Copied into an ArrayList because Arrays.asList gives a fixed-size list; the input array
		// is left unchanged, and an index outside 0..length-1 throws.
		List<IChoice> list = new ArrayList<>(Arrays.asList(choices));
		list.remove(index);
		return list.toArray(new IChoice[0]);
	}

	/**
	 * A traffic count, whose cancel message differs.
	 */
	public static boolean isTrafficQuestionnaire(IBQuestionnaire questionnaire) {
		// A missing property parses as false.
		return Boolean.parseBoolean(questionnaire.getProperties().get("questionnaire_traffic"));
	}

	/**
	 * The property names the companion questionnaire.
	 */
	public static boolean hasCompanionSurvey(IBQuestionnaire questionnaire) {
		return !StringUtil.isNullOrEmptyString(questionnaire.getProperties().get("questionnaire_companion"));
	}

	public static String getStringProperty(ISurveyElement element, String key, String defaultValue) {
		// Only a null element or a missing key gives the default; an empty string is returned as
		// it is.
		String value = element == null ? null : element.getElementProperties().get(key);
		return value == null ? defaultValue : value;
	}

	public static boolean getBoolProperty(ISurveyElement element, String key, boolean defaultValue) {
		return ElementPropertiesReader.getBoolValue(element, key, defaultValue);
	}
}
