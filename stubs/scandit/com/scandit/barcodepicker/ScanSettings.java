/*
 * Stand-in for the Scandit Barcode Scanner SDK (proprietary, not served by Maven Central): only what
 * the app calls. It accepts no licence key, so its picker shows that the licence is missing and
 * scans nothing.
 */
package com.scandit.barcodepicker;

public class ScanSettings {

	public static ScanSettings create() {
		return new ScanSettings();
	}

	public void setSymbologyEnabled(int symbology, boolean enabled) {
	}
}
