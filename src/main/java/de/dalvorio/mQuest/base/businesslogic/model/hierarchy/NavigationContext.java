package de.dalvorio.mQuest.base.businesslogic.model.hierarchy;

import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * The navigation branch (a sub-chapter of an overview) an element lies in.
 */
public class NavigationContext {

	private final int branchId;

	public NavigationContext(int branchId) {
		this.branchId = branchId;
	}

	/**
	 * False when the element lies in no branch.
	 */
	public boolean isValid() {
		return branchId != -1;
	}

	/**
	 * True for an overview, from which navigation goes into its own sub-chapters.
	 */
	public boolean isNestedOn(ISurveyElement element) {
		return element instanceof IBChapter;
	}

	public int branchId() {
		return branchId;
	}
}
