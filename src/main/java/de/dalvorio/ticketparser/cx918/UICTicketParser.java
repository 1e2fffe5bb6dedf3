package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.util.Compression;
import de.dalvorio.ticketparser.util.ZxingUtil;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Arrays;
import java.util.zip.DataFormatException;

public class UICTicketParser
{
	public static boolean isUICTicket(byte[] data, boolean isQRCode)
	{
		return new String(isQRCode ? ZxingUtil.cleanupZXingData(data) : data, StandardCharsets.ISO_8859_1).startsWith("#UT");
	}

	/**
	 * Header: "#UT", version (2), RICS (4), key id (5), signature (50 bytes in version 01, else 64,
	 * not verified), length of the zlib data (4). Each record of the inflated data is a 6-character
	 * tag, a 2-digit version and a 4-digit length that counts these 12 characters; its parser reads
	 * from the version on. Records without a parser are skipped.
	 */
	public static UICTicket decode(byte[] data, boolean isQRCode) throws DataFormatException, ParseException
	{
		if (isQRCode)
		{
			data = ZxingUtil.cleanupZXingData(data);
		}
		UICTicket ticket = new UICTicket();
		int pos = 0;
		try
		{
			int start = new String(data, 3, 2, StandardCharsets.ISO_8859_1).equals("01") ? 68 : 82;
			int length = Integer.parseInt(new String(data, start - 4, 4, StandardCharsets.ISO_8859_1).trim());
			// one char per byte, as StringUtils and VUSegment expect
			String records = new String(Compression.decompress(Arrays.copyOfRange(data, start, start + length), length, false), StandardCharsets.ISO_8859_1);

			while (pos + 12 <= records.length())
			{
				String tag = records.substring(pos, pos + 6);
				int recordLength = Integer.parseInt(records.substring(pos + 8, pos + 12));
				if (recordLength < 12)
				{
					throw new ParseException("Record " + tag + " too short", pos);
				}
				StringReader record = new StringReader(records.substring(pos + 6, Math.min(pos + recordLength, records.length())));

				if (tag.equals(Segments.U_HEAD.getHeaderTag()))
				{
					ticket.header = TicketHeader.Builder.parseHeader(record);
				}
				else if (tag.equals(Segments._U_TLAY.getHeaderTag()))
				{
					ticket.tlaySegment = TLAYSegment.Builder.parseTLAYSegment(record);
				}
				else if (tag.equals(Segments._0080BL.getHeaderTag()))
				{
					ticket.blSegment = BLSegment.Builder.parseBLSegment(record);
				}
				else if (tag.equals(Segments._0080VU.getHeaderTag()))
				{
					ticket.vuSegment = VUSegment.Builder.parseVUSegment(record);
				}
				else if (tag.equals(Segments._0080ID.getHeaderTag()))
				{
					ticket.idSegment = IDSegment.Builder.parseIDSegment(record);
				}
				else if (tag.equals(Segments._1180AI.getHeaderTag()))
				{
					ticket.aiSegment = AISegment.Builder.parseAISegment(record);
				}
				pos += recordLength;
			}
		} catch (IOException | NumberFormatException | StringIndexOutOfBoundsException e)
		{
			throw new ParseException(e.getMessage(), pos);
		}
		return ticket;
	}
}
