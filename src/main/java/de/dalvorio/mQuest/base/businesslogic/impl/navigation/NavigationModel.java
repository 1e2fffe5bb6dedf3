package de.dalvorio.mQuest.base.businesslogic.impl.navigation;

/**
 * The chapters reachable by fast navigation, the root first.
 */
public class NavigationModel {

	private final NavigationItem[] items;

	public NavigationModel(NavigationItem[] items) {
		this.items = items;
	}

	public NavigationItem[] getItems() {
		return items;
	}

	public NavigationItem getRoot() {
		return items[0];
	}
}
