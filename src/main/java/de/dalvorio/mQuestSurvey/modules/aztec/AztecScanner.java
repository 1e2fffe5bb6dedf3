package de.dalvorio.mQuestSurvey.modules.aztec;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * A scanner for Aztec ticket barcodes: its activity returns the raw bytes of a code, which
 * parseAztecData turns into an AztecTicket; the ticket is stored as a JSON response string.
 */
public interface AztecScanner {

	boolean canScan() throws AztecScannerException;

	void setup(HashMap<String, String> extras);

	Class<? extends Activity> getScannerActivityClass();

	AztecTicket ticketFromResponseString(String ticketString);

	String responseStringFromTicket(AztecTicket aztecTicket);

	AztecTicket parseAztecData(byte[] aztecData, Context ctx);
}
