/*
 * Immutable value holding lfdNr and orgId; both are set once and read through getters.
 */
package com.garlatec.vdv.ka.datatypes;

public class BerechtigungId {

	private final int lfdNr;
	private final int orgId;	// KVP

	public BerechtigungId(int lfdNr, int orgId) {
		this.lfdNr = lfdNr;
		this.orgId = orgId;
	}

	public int getLfdNr() { return lfdNr; }
	public int getOrgId() { return orgId; }
}
