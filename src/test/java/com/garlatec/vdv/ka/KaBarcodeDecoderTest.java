/*
 * Tests the VDV-KA path through TicketParser, using barcodes that KaTestKeys builds and signs
 * after a one-time setup that registers its certificates. The first test checks that each field of
 * a signed entitlement decodes to the value encoded in it, and that the Sub-CA certificate is
 * found by its reference. The second feeds altered barcodes and expects an empty ticket list, not
 * an exception.
 */
package com.garlatec.vdv.ka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlatec.datatypes.Bytes;
import com.garlatec.vdv.ka.dataelements.KaCvCertificate;

import de.dalvorio.ticketparser.Ticket;
import de.dalvorio.ticketparser.TicketParser;
import de.dalvorio.ticketparser.TicketType;
import de.dalvorio.ticketparser.vdv.VDVTicket;

import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class KaBarcodeDecoderTest {

	private static KaTestKeys keys;

	@BeforeClass
	public static void loadKeys() throws Exception {
		keys = new KaTestKeys();
		keys.load();
	}

	/** Entitlement of 83 bytes plus pad zero bytes before its tail "VDV" 0001. */
	public static String entitlement(int pad) {
		// Fixed-width hex fields make 83 bytes, or 166 digits, when pad is 0. For example,
		// 00012345 is 74565 and 1770 is 6000, the ids the first test expects, and 000226 is the
		// price 550.
		return "00012345" + "1770" + "03E9" + "0BB8" + dtc(2024, 3, 1, 8, 30, 20) + dtc(2024, 3, 2, 3, 0, 0)
				+ "851B" + "DA0E" + "0000000000000000" + "000226" + "0000" + "03" + "DC09" + "03" + "0BB8" + "0064" + "0065" + "0066"
				+ "0001" + "0000000000" + dtc(2024, 3, 1, 8, 29, 0) + "000000000000" + "8A00" + "00".repeat(12 + pad) + "564456" + "0001";
	}

	private static String dtc(int year, int month, int day, int hour, int minute, int second) {
		// Packs a time into 32 bits: years since 1990 in the top 7 bits, then 4 bits of month, 5
		// of day, 5 of hour, 6 of minute and 5 of halved seconds, so odd seconds are lost. For
		// 2024, the year field is 34.
		return String.format("%08X", (year - 1990) << 25 | month << 21 | day << 16 | hour << 11 | minute << 5 | second / 2);
	}

	private static List<VDVTicket> decode(String barcode) {
		// Goes through the general parser, so each call also checks that the barcode is recognized
		// as VDV.
		Ticket ticket = TicketParser.parseTicket(new Bytes(barcode).getByteArray(), false);
		assertEquals(TicketType.VDV, ticket.getType());
		return ticket.getVdvTickets();
	}

	@Test
	public void decodesSignedEntitlement() throws Exception {
		List<VDVTicket> tickets = decode(keys.barcode(entitlement(0), KaTestKeys.CAR));

		assertEquals(1, tickets.size());
		VDVTicket t = tickets.get(0);
		assertEquals(74565, t.getBerechtigungId().getLfdNr());
		assertEquals(6000, t.getBerechtigungId().getOrgId());
		assertEquals(1001, t.getProdProduktId().getProduktNr());
		assertEquals(3000, t.getProdProduktId().getOrgId());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals("2024-03-01 08:30:20", format.format(t.getBerGueltigkeitsbeginn()));
		assertEquals("2024-03-02 03:00:00", format.format(t.getBerGueltigkeitsende()));
		assertEquals(550, t.getPreis());
		assertEquals(3, t.getEfmPreisstufe());
		assertEquals(3, t.getTypDefinition());
		assertEquals(3000, t.getOrgIdFlaechenPv());
		assertEquals(Arrays.asList(101, 102), t.getListeFlaechenIds());
		assertEquals(100, t.getEav().getRaumNr());
		// a structure of 128 bytes and more gives its length in the long form
		assertEquals(1, decode(keys.barcode(entitlement(0).replace("8A00", "8A8180" + "00".repeat(128)), KaTestKeys.CAR)).size());

		// The certificate is looked up by its reference, and its holder reference reads back as
		// that reference behind four zero bytes.
		KaCvCertificate subCa = KaCertificateFactory.getKaCvCertificate(new Bytes(KaTestKeys.CAR));
		assertEquals(new Bytes("00000000" + KaTestKeys.CAR), subCa.getChrBytes());
		assertEquals(keys.subCa.getModulus(), ((RSAPublicKey) subCa.getPublicKey()).getModulus());
	}

	@Test
	public void refusesWhatDoesNotVerify() {
		String shortBarcode = keys.barcode(entitlement(0), KaTestKeys.CAR);
		String longBarcode = keys.barcode(entitlement(30), KaTestKeys.CAR);

		// over 106 bytes the rest of the entitlement travels unsigned in 9A, guarded by the hash
		assertEquals(1, decode(longBarcode).size());
		assertTrue(decode(longBarcode.replace("5644560001", "5644560002")).isEmpty());
		// Digits 0 to 5 are tag 9E and the long length 8180 of the 128-byte signature. Toggling
		// the next byte between 00 and 01 corrupts the signature.
		assertTrue(decode(shortBarcode.substring(0, 6) + (shortBarcode.startsWith("00", 6) ? "01" : "00") + shortBarcode.substring(8)).isEmpty());
		// a SAM certificate signature larger than the Sub-CA modulus cannot be decrypted
		assertTrue(decode(shortBarcode.replace(keys.samCertificate, "FFFF" + keys.samCertificate.substring(4))).isEmpty());
		// A reference that load never registered yields no ticket.
		assertTrue(decode(keys.barcode(entitlement(0), "4445564456170199")).isEmpty());
	}
}
