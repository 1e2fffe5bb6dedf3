/*
 * Immutable holder of three ints set by the constructor; raumNr is readable through its getter.
 */
package com.garlatec.vdv.ka.datatypes;

public class EAV {

	private final int raumNr;	// = Tarifnr
	private final int produktNr;
	private final int efmPreisstufe;

	public EAV(int raumNr, int produktNr, int efmPreisstufe) {
		this.raumNr = raumNr;
		this.produktNr = produktNr;
		this.efmPreisstufe = efmPreisstufe;
	}

	public int getRaumNr() { return raumNr; }
}
