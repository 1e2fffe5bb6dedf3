/*
 * Immutable pair of produktNr and orgId, both set once and read through getters.
 */
package com.garlatec.vdv.ka.datatypes;

public class ProdProduktId {

	private final int produktNr;
	private final int orgId;	// PV

	public ProdProduktId(int produktNr, int orgId) {
		this.produktNr = produktNr;
		this.orgId = orgId;
	}

	public int getProduktNr() { return produktNr; }
	public int getOrgId() { return orgId; }
}
