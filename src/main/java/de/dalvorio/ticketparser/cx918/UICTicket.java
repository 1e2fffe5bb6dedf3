package de.dalvorio.ticketparser.cx918;

/**
 * The records of one UIC 918-3 barcode; a record that is absent stays null.
 */
public class UICTicket
{
	TicketHeader header;
	TLAYSegment tlaySegment;
	BLSegment blSegment;
	VUSegment vuSegment;
	IDSegment idSegment;
	AISegment aiSegment;

	public BLSegment getBLSegment()
	{
		return blSegment;
	}

	public VUSegment getVUSegment()
	{
		return vuSegment;
	}

	public TLAYSegment getTLAYSegment()
	{
		return tlaySegment;
	}
}
