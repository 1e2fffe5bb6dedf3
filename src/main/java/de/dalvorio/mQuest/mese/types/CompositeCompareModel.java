package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * A composite's answers next to those of the earlier iterations of its dynamic chapter: one
 * column per iteration, one row per question.
 */
public class CompositeCompareModel {

	private final List<String> header = new ArrayList<>();
	private final List<IBQuestion> rows = new ArrayList<>();
	private final List<List<String>> values = new ArrayList<>();

	public List<String> getHeader() {
		return header;
	}

	public List<IBQuestion> getRows() {
		return rows;
	}

	/**
	 * Per row, the response text of each column.
	 */
	public List<List<String>> getValues() {
		return values;
	}
}
