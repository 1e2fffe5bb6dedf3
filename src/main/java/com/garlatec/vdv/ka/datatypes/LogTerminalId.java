/*
 * Immutable holder of typNummer and orgId, set once by the constructor.
 */
package com.garlatec.vdv.ka.datatypes;

public class LogTerminalId {

	private final int typNummer;
	private final int orgId;

	public LogTerminalId(int typNummer, int orgId) {
		this.typNummer = typNummer;
		this.orgId = orgId;
	}
}
