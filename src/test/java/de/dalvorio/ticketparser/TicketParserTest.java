package de.dalvorio.ticketparser;

import static org.junit.Assert.assertEquals;

import de.dalvorio.ticketparser.cx918.BLInterpreter;
import de.dalvorio.ticketparser.cx918.BLSegment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

public class TicketParserTest
{
	public static String record(String tag, String version, String body)
	{
		return tag + version + String.format("%04d", body.length() + 12) + body;
	}

	/** Version 01 header (50-byte signature) followed by the given body, zlib-compressed when asked. */
	public static byte[] uic(String records, boolean compress) throws Exception
	{
		byte[] body = records.getBytes(StandardCharsets.ISO_8859_1);
		if (compress)
		{
			ByteArrayOutputStream zlib = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(zlib))
			{
				out.write(body);
			}
			body = zlib.toByteArray();
		}
		ByteArrayOutputStream barcode = new ByteArrayOutputStream();
		barcode.write(("#UT01108000001" + "0".repeat(50) + String.format("%04d", body.length)).getBytes(StandardCharsets.ISO_8859_1));
		barcode.write(body);
		return barcode.toByteArray();
	}

	@Test(timeout = 10000)
	public void decodesUicTicket() throws Exception
	{
		String records = record("U_HEAD", "01", "1080" + "ABCDEF12345678901234" + "010320240830" + "0" + "DE" + "EN")
				+ record("U_TLAY", "01", "RCT2" + "0001" + "010201201" + "0005" + "Hallo")
				+ record("5101XX", "01", "not parsed")
				+ record("0080BL", "03", "02" + "1" + "01032024" + "31032024" + "1234567890" + "03"
						+ "S0090006" + "1-1-49" + "S0150009" + "Koeln Hbf" + "S0310010" + "01.03.2024")
				+ record("0080VU", "01", "\u0090\u0081" + "\u0000\u0000\u0001" + "\u0001" + "\u0001"
						+ "\u0000".repeat(10) + "DaC\u00CA" + "DaC\u00CA" + "\u0000".repeat(9));
		byte[] barcode = uic(records, true);
		Ticket ticket = TicketParser.parseTicket(barcode, false);

		assertEquals(TicketType.UIC, ticket.getType());
		assertEquals("Hallo", ticket.getUicTicket().getTLAYSegment().getFields().get(0).getText());
		BLSegment.BL_Task task = ticket.getUicTicket().getBLSegment().getTasks().get(0);
		assertEquals("1234567890", task.getSerial());
		assertEquals(0x9081, ticket.getUicTicket().getVUSegment().getTerminalId());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(format.parse("2024-03-01 08:30:20"), ticket.getUicTicket().getVUSegment().getEfsList().get(0).getValidFrom());
		BLInterpreter bl = new BLInterpreter(ticket);
		assertEquals(1, bl.getAdultsCount());
		assertEquals("25", bl.getBahncardType());
		assertEquals("Koeln Hbf", bl.getOutwardDepartureStation());
		assertEquals("Normalpreis Produktklasse C/B, aber auch Ausnahmen", bl.getTicketType());
		assertEquals("2024-03-01", new SimpleDateFormat("yyyy-MM-dd").format(bl.getValidFrom()));

		// a declared length that also counts two bytes after the zlib data
		byte[] padded = Arrays.copyOf(barcode, barcode.length + 2);
		System.arraycopy(String.format("%04d", barcode.length - 66).getBytes(StandardCharsets.ISO_8859_1), 0, padded, 64, 4);
		assertEquals("Hallo", TicketParser.parseTicket(padded, false).getUicTicket().getTLAYSegment().getFields().get(0).getText());
	}

	@Test
	public void undecodableInputGivesNone() throws Exception
	{
		// corrupt zlib body, a record shorter than its fields, a header cut short, no ticket at all
		assertEquals(TicketType.NONE, TicketParser.parseTicket(uic(record("U_TLAY", "01", "RCT2"), false), false).getType());
		assertEquals(TicketType.NONE, TicketParser.parseTicket(uic(record("0080BL", "03", "02"), true), false).getType());
		assertEquals(TicketType.NONE, TicketParser.parseTicket("#UT".getBytes(), false).getType());
		assertEquals(TicketType.NONE, TicketParser.parseTicket("#UT010080000".getBytes(), false).getType());
		assertEquals(TicketType.NONE, TicketParser.parseTicket("hello".getBytes(), false).getType());
	}
}
