/*
 * Filtering and caching happen in one call. getFilteredChoices stores the raw text before
 * filtering, and getCachedFilterInput later hands it back, or null if nothing was stored for that
 * result and element.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Filters the choices of an element by the text typed, ignoring case, and remembers the text per
 * result and element.
 */
public class ChoiceFilterBL {

	private final DependencyInjection di;
	private final Map<String, String> inputs = new HashMap<>();

	public ChoiceFilterBL(DependencyInjection di) {
		this.di = di;
	}

	public IChoice[] getFilteredChoices(String text, ISurveyElement element, int resultId) {
		// Key "resultId:elementId", for example "7:42". Null text is stored as well, so the cached
		// value can be null.
		inputs.put(resultId + ":" + element.getSurveyElementId(), text);
		// Null or empty text becomes "", which every choice text contains, so all choices are
		// returned.
		String typed = text == null ? "" : text.toLowerCase(Locale.ROOT);
		List<IChoice> choices = new ArrayList<>();
		for (IChoice choice : element.getChoices()) {
			// Each choice text must be non-null. Order follows the element's choices.
			if (choice.getText().toLowerCase(Locale.ROOT).contains(typed)) {
				choices.add(choice);
			}
		}
		return choices.toArray(new IChoice[0]);
	}

	public String getCachedFilterInput(int resultId, int elementId) {
		return inputs.get(resultId + ":" + elementId);
	}
}
