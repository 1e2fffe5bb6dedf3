/*
 * Distinguishes overview entries from child entries in the navigation list.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.navigation;

public enum NavigationItemType {
	NAVIGATION_OVERVIEW, NAVIGATION_CHILD
}
