/*
 * Hosts a Scandit barcode picker limited to Aztec codes and hands the raw bytes of a recognized
 * code back to the caller. onCreate builds the picker, registers this activity as its scan
 * listener and shows it full screen. onResume and onPause start and stop scanning. didScan puts
 * the bytes in a result intent under "scanned_raw_data" with result code 32, then finishes.
 */
package de.dalvorio.mQuestSurvey.aztec.scandit;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.scandit.barcodepicker.BarcodePicker;
import com.scandit.barcodepicker.OnScanListener;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.barcodepicker.ScanSettings;
import com.scandit.recognition.Barcode;

public class AztecScannerActivity extends AppCompatActivity
    implements OnScanListener {

    /**
     * Created in onCreate and used as the whole content view, so the lifecycle methods below reach
     * the same picker instance.
     */
    private BarcodePicker picker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScanSettings settings = ScanSettings.create();
        settings.setSymbologyEnabled(Barcode.SYMBOLOGY_AZTEC, true);
        picker = new BarcodePicker(this, settings);
        picker.setOnScanListener(this);
        setContentView(picker);
    }

    @Override
    protected void onResume() {
        // Scanning runs only while the activity is in the foreground; onPause stops it again.
        if (picker != null)
            picker.startScanning();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (picker != null)
            picker.stopScanning();
        super.onPause();
    }

    @Override
    public void didScan(final ScanSession session) {
        if (session == null)
            return;

        for(Barcode barcode: session.getNewlyRecognizedCodes()) {
            byte[] rawData = barcode.getRawData();
            // Codes without raw bytes produce no result, so the activity keeps scanning until a
            // code with data arrives.
            if (rawData == null)
                continue; // skip;

            Intent intent = new Intent();
            intent.putExtra("scanned_raw_data", rawData);
            setResult(32, intent);
            finish();
        }
    }

}
