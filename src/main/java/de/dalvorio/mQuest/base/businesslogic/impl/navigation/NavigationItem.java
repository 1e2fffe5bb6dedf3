/*
 * Holds one entry of the fast navigation list: a fixed id, nesting level, type and display name,
 * plus two mutable flags. NavigationModel keeps these entries in an array with the root first.
 */
package de.dalvorio.mQuest.base.businesslogic.impl.navigation;

/**
 * A chapter in the fast navigation list.
 */
public class NavigationItem {

	private final int itemId;
	private final int level;
	private final NavigationItemType type;
	private final String name;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean hereIam;
	private boolean recentVisit;

	public NavigationItem(int itemId, int level, NavigationItemType type, String name) {
		this.itemId = itemId;
		this.level = level;
		this.type = type;
		this.name = name;
	}

	public int getItemId() {
		return itemId;
	}

	public int getLevel() {
		return level;
	}

	public NavigationItemType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean hereIam() {
		return hereIam;
	}

	public void setHereIam(boolean hereIam) {
		this.hereIam = hereIam;
	}

	public boolean isRecentVisit() {
		return recentVisit;
	}

	public void setRecentVisit(boolean recentVisit) {
		this.recentVisit = recentVisit;
	}
}
