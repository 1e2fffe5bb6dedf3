/*
 * Holds what TicketParser.parseTicket produced: type says which payload was filled, UIC or VDV,
 * and the other stays null; the setters are package-private, so only parser code in this package
 * fills it.
 */
package de.dalvorio.ticketparser;

import de.dalvorio.ticketparser.cx918.UICTicket;
import de.dalvorio.ticketparser.vdv.VDVTicket;

import java.util.List;

public class Ticket
{
	/**
	 * Stays NONE when neither decoder accepts the bytes or UIC decoding throws.
	 */
	private TicketType type = TicketType.NONE;

	private UICTicket uicTicket;
	private List<VDVTicket> vdvTickets;

	void setType(TicketType type)
	{
		this.type = type;
	}

	public TicketType getType()
	{
		return type;
	}

	public UICTicket getUicTicket()
	{
		return uicTicket;
	}

	public List<VDVTicket> getVdvTickets()
	{
		return vdvTickets;
	}

	void setUicTicket(UICTicket uicTicket)
	{
		this.uicTicket = uicTicket;
	}

	void setVdvTickets(List<VDVTicket> vdvTickets)
	{
		this.vdvTickets = vdvTickets;
	}
}
