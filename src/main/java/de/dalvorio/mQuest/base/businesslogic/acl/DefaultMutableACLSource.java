/*
 * Holds a question's lookup entries and two full-text search flags. Both flags start false until a
 * setter changes them.
 */
package de.dalvorio.mQuest.base.businesslogic.acl;

import java.util.List;

/**
 * The entries of a lookup list for a question.
 */
public class DefaultMutableACLSource {

	private final List<String> entries;
	private boolean useFullTextSearch;
	private boolean useExtendedFullTextSearch;

	public DefaultMutableACLSource(List<String> entries) {
		// Keeps the caller's list itself, not a copy. AclBL passes its cached list, so changes
		// made through getEntries reach that cache.
		this.entries = entries;
	}

	public List<String> getEntries() {
		return entries;
	}

	public boolean isUseFullTextSearch() {
		return useFullTextSearch;
	}

	public void setUseFullTextSearch(boolean useFullTextSearch) {
		this.useFullTextSearch = useFullTextSearch;
	}

	public boolean isUseExtendedFullTextSearch() {
		return useExtendedFullTextSearch;
	}

	public void setUseExtendedFullTextSearch(boolean useExtendedFullTextSearch) {
		this.useExtendedFullTextSearch = useExtendedFullTextSearch;
	}
}
