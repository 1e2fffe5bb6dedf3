/*
 * Stand-in for the Scandit Barcode Scanner SDK (proprietary, not served by Maven Central): only what
 * the app calls. It accepts no licence key, so its picker shows that the licence is missing and
 * scans nothing.
 */
package com.scandit.barcodepicker;

import android.content.Context;
import android.widget.TextView;

public class BarcodePicker extends TextView {

	public BarcodePicker(Context context, ScanSettings settings) {
		super(context);
		setText("Scandit licence not available: no barcode can be scanned.");
	}

	public void setOnScanListener(OnScanListener listener) {
	}

	public void startScanning() {
	}

	public void stopScanning() {
	}
}
