/*
 * A scanner failure carrying a numeric code besides its message, read through getCode.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

public class AztecScannerException extends Exception {

	private final int code;

	public AztecScannerException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
