/*
 * Immutable holder of typ, nummer and orgId, set once by the constructor.
 */
package com.garlatec.vdv.ka.datatypes;

public class LogTransaktionsOrtId {

	private final int typ;
	private final int nummer;
	private final int orgId;

	public LogTransaktionsOrtId(int typ, int nummer, int orgId) {
		this.typ = typ;
		this.nummer = nummer;
		this.orgId = orgId;
	}
}
