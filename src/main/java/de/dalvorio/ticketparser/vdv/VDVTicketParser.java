/*
 * Recognizes and decodes VDV-KA barcodes by turning the raw bytes into a hex string that the KA
 * decoder's Bytes type accepts.
 */
package de.dalvorio.ticketparser.vdv;

import com.garlatec.datatypes.Bytes;
import com.garlatec.util.StringTools;
import com.garlatec.vdv.ka.KaBarcodeData;
import com.garlatec.vdv.ka.KaBarcodeDecoder;

import java.util.ArrayList;
import java.util.List;

public class VDVTicketParser
{
	public static boolean isVDVTicket(byte[] data)
	{
		return KaBarcodeDecoder.isKaBarcode(new Bytes(StringTools.byteArrayToHexString(data)));
	}

	/**
	 * One ticket per entitlement whose signature was verified; the others are left out.
	 */
	public static List<VDVTicket> decode(byte[] data)
	{
		List<VDVTicket> tickets = new ArrayList<>();
		for (Bytes berBytes : new KaBarcodeDecoder(new Bytes(StringTools.byteArrayToHexString(data))).getBerBytes())
		{
			// Null entries add no ticket, so the returned list may be empty but is never null.
			if (berBytes != null)
			{
				tickets.add(new VDVTicket(KaBarcodeData.Builder.parseKaBarcodeData(berBytes)));
			}
		}
		return tickets;
	}
}
