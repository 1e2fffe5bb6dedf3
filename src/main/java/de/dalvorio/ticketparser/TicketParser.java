package de.dalvorio.ticketparser;

import de.dalvorio.ticketparser.cx918.UICTicket;
import de.dalvorio.ticketparser.cx918.UICTicketParser;
import de.dalvorio.ticketparser.vdv.VDVTicket;
import de.dalvorio.ticketparser.vdv.VDVTicketParser;

import java.text.ParseException;
import java.util.List;
import java.util.zip.DataFormatException;

public class TicketParser
{
	/**
	 * Main method for decoding a ticket. Takes either byte arrays extracted from QR-Code or read from NFC.
	 *
	 * @param encodedTicketBytes
	 *                Array with binary (byte) encoded ticket data to parse
	 * @param isQRCode
	 *                Whether or not the ticket came from a QR Code.
	 *
	 * @return full decoded and interpreted ticket. Consult {@code type} to tell what type a ticket of type {@code TicketType} is supplied.
	 */
	public static Ticket parseTicket(byte[] encodedTicketBytes, boolean isQRCode)
	{
		Ticket ticket = new Ticket();
		// The UIC check runs first, so input accepted by both checks is decoded as UIC only.
		if (UICTicketParser.isUICTicket(encodedTicketBytes, isQRCode))
		{
			try
			{
				// setType runs only after decode returns, so a decode exception leaves the ticket
				// at type NONE with no UIC data.
				UICTicket uicTicket = UICTicketParser.decode(encodedTicketBytes, isQRCode);

        ticket.setType(TicketType.UIC);
				ticket.setUicTicket(uicTicket);
			} catch (DataFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if (VDVTicketParser.isVDVTicket(encodedTicketBytes))
		{
			List<VDVTicket> vdvTickets = VDVTicketParser.decode(encodedTicketBytes);
			ticket.setType(TicketType.VDV);
			ticket.setVdvTickets(vdvTickets);
		}

		// Never null. Unrecognised or undecodable input gives a ticket of type NONE.
		return ticket;
	}
}
