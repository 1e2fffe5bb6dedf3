/*
 * Stand-in for the Scandit Barcode Scanner SDK (proprietary, not served by Maven Central): only what
 * the app calls. It accepts no licence key, so its picker shows that the licence is missing and
 * scans nothing.
 */
package com.scandit.recognition;

public abstract class Barcode {

	public static final int SYMBOLOGY_AZTEC = 1;

	public abstract byte[] getRawData();
}
