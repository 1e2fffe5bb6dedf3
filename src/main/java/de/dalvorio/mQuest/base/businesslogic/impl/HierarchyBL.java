/*
 * Finds the chapter branch that holds an element in the running survey and wraps the branch's id
 * in a NavigationContext.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.hierarchy.NavigationContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;

public class HierarchyBL {

	private final DependencyInjection di;

	public HierarchyBL(DependencyInjection di) {
		this.di = di;
	}

	public NavigationContext findNavigationContext(int elementId) {
		Chapter branch = di.bl().chapterBL().branch(elementId, di.model().survey());
		// -1 when the element has no branch.
		return new NavigationContext(branch == null ? -1 : branch.getChapterId());
	}
}
