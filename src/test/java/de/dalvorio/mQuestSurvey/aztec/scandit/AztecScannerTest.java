/*
 * Runs the scanner implementation under Robolectric. In the first test, raw barcode bytes go
 * through parseAztecData and then responseStringFromTicket into JSON whose exact text is asserted.
 * That JSON is read back with ticketFromResponseString to show the round trip gives the same
 * string. The second test gives setup a licence key the scanner cannot use and expects canScan to
 * throw. It then builds the scanner activity and checks that it stays open with a licence message
 * and sets no result.
 */
package de.dalvorio.mQuestSurvey.aztec.scandit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.garlatec.datatypes.Bytes;
import com.garlatec.vdv.ka.KaBarcodeDecoderTest;
import com.garlatec.vdv.ka.KaTestKeys;

import de.dalvorio.mQuestSurvey.modules.aztec.AztecScannerException;
import de.dalvorio.ticketparser.TicketParserTest;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AztecScannerTest {

	/**
	 * JUnit creates a new test instance for each test method, so setup extras from one test never
	 * reach the other.
	 */
	private final ScanditScannerImpl scanner = new ScanditScannerImpl();

	@Test
	public void parsesTicketsToJson() throws Exception {
		// The records are built with the ticket parser test's helpers: a layout record with one
		// field and a BL record. uic(records, true) then wraps them in a compressed barcode.
		String records = TicketParserTest.record("U_TLAY", "01", "RCT2" + "0001" + "010201201" + "0005" + "Hallo")
				+ TicketParserTest.record("0080BL", "03", "02" + "1" + "01032024" + "31032024" + "1234567890" + "03"
						+ "S0090006" + "1-1-49" + "S0150009" + "Koeln Hbf" + "S0310010" + "01.03.2024");
		String uic = scanner.responseStringFromTicket(scanner.parseAztecData(TicketParserTest.uic(records, true), null));
		// Fields the barcode lacks appear as empty strings or id 0 rather than being left out, so
		// any change in how missing fields are written alters this exact text.
		assertEquals("{\"type\":\"UIC\",\"efs\":[],\"ticketType\":{\"id\":\"2\",\"name\":\"Normalpreis Produktklasse C/B, aber auch Ausnahmen\"},"
				+ "\"ticketClass\":\"\",\"bahnCards\":{\"25\":1},\"personCount\":\"1\",\"trip\":{\"from\":{\"id\":0,\"name\":\"Koeln Hbf\"},\"to\":{\"id\":0},"
				+ "\"backFrom\":{\"id\":0},\"backTo\":{\"id\":0},\"via\":\"\",\"type\":\"Hinfahrt\",\"typeId\":\"1\"},\"priceCategory\":\"\",\"productType\":\"\","
				+ "\"tlayStandard\":\"RCT2\",\"tlayFields\":[{\"text\":\"Hallo\",\"line\":1,\"column\":2,\"width\":20,\"height\":1,\"formatting\":1}]}", uic);

		// The keys are loaded before barcode builds the entitlement barcode from them.
		KaTestKeys keys = new KaTestKeys();
		keys.load();
		String vdv = scanner.responseStringFromTicket(scanner.parseAztecData(new Bytes(keys.barcode(KaBarcodeDecoderTest.entitlement(0), KaTestKeys.CAR)).getByteArray(), null));
		assertEquals("{\"type\":\"VDV\",\"vdvTickets\":[{\"produktId\":\"1001\",\"orgIdPV\":\"3000\",\"orgIdKVP\":\"6000\",\"ticketNummer\":\"74565\","
				+ "\"gueltigAb\":\"2024-03-01 08:30\",\"gueltigBis\":\"2024-03-02 03:00\",\"preis\":\"550\",\"efmPreisStufe\":\"3\",\"flaechenIds\":[\"101\",\"102\"],"
				+ "\"typDefinition\":\"3\",\"flaechePvOrgId\":\"3000\",\"raumNummer\":\"100\"}]}", vdv);

		// Writing, reading back and writing again must give an identical string for both ticket
		// types. A null ticket gives a string that reads back as null.
		assertEquals(uic, scanner.responseStringFromTicket(scanner.ticketFromResponseString(uic)));
		assertEquals(vdv, scanner.responseStringFromTicket(scanner.ticketFromResponseString(vdv)));
		assertNull(scanner.ticketFromResponseString(scanner.responseStringFromTicket(null)));
		// Bytes that hold no ticket still give a response, typed N/A, rather than an exception.
		assertEquals("{\"type\":\"N/A\"}", scanner.responseStringFromTicket(scanner.parseAztecData("hello".getBytes(), null)));
	}

	@Test
	public void refusesToScanWithoutLicence() {
		HashMap<String, String> extras = new HashMap<>();
		// The key is not one the scanner can scan with, so the test fails if canScan returns
		// normally.
		extras.put("licence_key", "any key");
		scanner.setup(extras);
		try {
			scanner.canScan();
			fail();
		} catch (AztecScannerException e) {
			assertEquals(1001, e.getCode());
		}

		// The activity class from getScannerActivityClass is narrowed to an AztecScannerActivity
		// subclass and set up through create, start and resume.
		AztecScannerActivity activity = Robolectric.buildActivity(scanner.getScannerActivityClass().asSubclass(AztecScannerActivity.class)).setup().get();
		// The first child of the content view is read as the TextView that carries the licence
		// message.
		TextView picker = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(picker.getText().toString().contains("licence not available"));
		// Without a licence the activity stays open and leaves the result intent null.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getResultIntent());
	}
}
