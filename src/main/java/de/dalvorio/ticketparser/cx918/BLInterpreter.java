package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.Ticket;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Read-only view over the BL segment of the ticket's UIC data. Getters look up an S-block by its
 * three-digit type and return null, or 0 for counts and IDs, when the block or anything before it
 * is absent.
 */
public class BLInterpreter {

	/**
	 * Dotted pattern, unlike the separator-free ddMMyyyy used for BL task dates.
	 */
	private final SimpleDateFormat BLBlock_Dateformat = new SimpleDateFormat("dd.MM.yyyy");

	private Ticket ticket;

	public BLInterpreter(Ticket ticket)
	{
		this.ticket = ticket;
	}


	/**
	 * Pricemodell
	 *
	 * @return Pricemodell
	 */
	public String getPricemodell()
	{
		return this.getBLSBlock("001");
	}

	/**
	 * Product class when single 2. Klasse:  C, single 1. Klasse: B, single 1. Klasse mit Einschränkungen: A
	 *
	 * @return C, B or A
	 */
	public String getProductClassFullTicket()
	{
		String blBLS = this.getBLSBlock("002");

		if (blBLS != null)
		{
			// Non-numeric block data throws NumberFormatException. Codes other than 0 to 2 give
			// null.
			int type = Integer.parseInt(blBLS);
			switch (type)
			{
				case 0:
					return "C";
				case 1:
					return "B";
				case 2:
					return "A";
			}
		}

		return null;
	}

	/**
	 * Product class outward
	 *
	 * @return class outward
	 */
	public String getProductClassOutward()
	{
		return this.getBLSBlock("003");
	}

	/**
	 *  Product class return
	 *
	 * @return class return
	 */
	public String getProductClassReturn()
	{
		return this.getBLSBlock("004");
	}

	/**
	 *  return number of adults
	 * @return number of adults
	 */
	public int getAdultsCount()
	{
		String blBLS = this.getBLSBlock("009");
		if (blBLS == null)
		{
			return 0;
		}
		// Block 009 holds three dash-separated numbers: adults, BahnCard count and BahnCard type.
		// For example, "1-1-49" gives 1 adult, 1 card and type "25". Fewer parts make the index
		// access throw.
		String[] bahncard = blBLS.split("-");
		int adultsCount = Integer.parseInt(bahncard[0]);
		return adultsCount;
	}

	/**
	 * return number of bahncard
	 * @return number of bahncrard
	 */
	public int getBahncardCount()
	{
		String blBLS = this.getBLSBlock("009");
		if (blBLS == null)
		{
			return 0;
		}
		String[] bahncard = blBLS.split("-");
		int bahncardCount = Integer.parseInt(bahncard[1]);
		return bahncardCount;
	}

	/**
	 * return Type-of-Bahncard
	 * @return Type-of-Bahncard
	 */
	public String getBahncardType()
	{
		String blBLS = this.getBLSBlock("009");
		if (blBLS == null)
		{
			return null;
		}
		String[] bahncard = blBLS.split("-");
		int bahncardType = Integer.parseInt(bahncard[2]);

		// Codes 19 and 78 both map to "50". Some results include single quotes in the string
		// itself. Unknown codes give null.
		switch (bahncardType)
		{
			case 19:
			case 78:
				return "50";
			case 39:
				return "'Einsteiger BahnCard 25 (mit Abo)'";
			case 49:
				return "25";
			case 27:
				return "'Einsteiger BahnCard 25 (Abo frei)'";
		}
		return null;
	}






	/**
	 *  return number of childrens
	 * @return number of childrens
	 */
	public int getChildrenCount()
	{
		String blBLs = this.getBLSBlock("012");

		if (blBLs == null)
		{
			return 0;
		}

		int childrenCount = Integer.parseInt(blBLs);
		return childrenCount;
	}

	/**
	 * return ticketclass from outbound (last two characters of the S-Block)
	 *
	 * @return ticket class
	 */
	public String getTicketClass()
	{
		String blBlock = this.getBLSBlock("014");
		if (blBlock == null)
		{
			return null;
		}
		int len = blBlock.length();
		// Keeps only the last two characters, so data "ABC12" gives "12". Data shorter than two
		// characters makes substring throw.
		return blBlock.substring(len-2);
	}

	/**
	 * Return the name of the outward departure station ID (EVA_NR or IBNR)
	 * @return outward departure station
	 */
	public String getOutwardDepartureStation()
	{
		return this.getBLSBlock("015");
	}

	/**
	 * Return the name of the outward destination station ID (EVA_NR or IBNR)
	 * @return outward destination station
	 */
	public String getOutwardDestinationStation()
	{
		return this.getBLSBlock("016");
	}

	/**
	 * Return the name of the return departure station ID (EVA_NR or IBNR)
	 * @return return departure station
	 */
	public String getReturnDepartureStation()
	{
		return this.getBLSBlock("017");
	}

	/**
	 * Return the name of the return destination station ID (EVA_NR or IBNR)
	 * @return return destination station
	 */
	public String getReturnDestinationStation()
	{
		return this.getBLSBlock("018");
	}



	/**
	 * Process number
	 * @return process number
	 */
	public String getProcessNumber()
	{
		return this.getBLSBlock("019");
	}


	/**
	 * Name of VU (Railways)
	 * @return name of VU
	 */
	public String getContractor()
	{
		return this.getBLSBlock("020");
	}


	/**
	 *  Saleswaytyp
	 * @return saleswaytyp
	 */
	public String getVIA()
	{
		return this.getBLSBlock("021");
	}

	/**
	 *  return person data
	 * @return person name
	 */
	public String getPersonName()
	{
		return this.getBLSBlock("023");
	}

	/**
	 * Return the Prices type
	 * 03 = 'Rail&Fly'
	 * 12 = 'Normalpreis'
	 * 13 = 'Sparpreis'
	 *
	 * @return Price Type
	 */
	public String getPricesType()
	{
		String blBlock = this.getBLSBlock("026");
		if (blBlock == null)
		{
			return null;
		}
		// Leading zeros are accepted, so "03" parses to 3 and yields the Rail&Fly text.
		int type = Integer.parseInt(blBlock);
		switch (type)
		{
			case 12:
				return "'Normalpreis'";
			case 13:
				return "'Sparpreis'";
			case 3:
				return "'Rail&Fly'";
		}
		return null;
	}

	/**
	 * Return the ID-Card Number
	 *
	 * @return ID-Card
	 */
	public String getIDNumber()
	{
		return this.getBLSBlock("027");
	}

	/**
	 * Return the the Passenger Name
	 * @return Array of Passenger Name by passenger order
	 */
	public String[] getPassengerName()
	{
		String blBlock = this.getBLSBlock("028");
		if (blBlock == null)
		{
			return null;
		}
		// Names are '#'-separated in passenger order. String.split drops trailing empty entries,
		// so "A#B#" gives two names.
		String[] names = blBlock.split("#");
		return names;
	}

	/**
	 * Return the valid From
	 * @return valid From date
	 */
	public Date getValidFrom()
	{
		try {
			String date = this.getBLSBlock("031");
			if (date != null)
			{
				// A parse failure is printed and gives null, the same result as a missing block.
				Date dateTime = BLBlock_Dateformat.parse(date);
				return dateTime;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Return the valid to
	 * @return valid to date
	 */
	public Date getValidTo()
	{
		try {
			String date = this.getBLSBlock("032");
			if (date != null)
			{
				Date dateTime = BLBlock_Dateformat.parse(date);
				return dateTime;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *
	 * @return Departure station ID
	 */
	public int getDepartureStationID()
	{
		// 0 stands for a missing block. A present but non-numeric value throws
		// NumberFormatException.
		String blBlock = this.getBLSBlock("035");
		if (blBlock == null)
		{
			return 0;
		}
		return Integer.parseInt(blBlock);
	}

	/**
	 *
	 * @return Destination station ID
	 */
	public int getDestinationStationID()
	{
		String blBlock = this.getBLSBlock("036");
		if (blBlock == null)
		{
			return 0;
		}
		return Integer.parseInt(blBlock);
	}
	/**
	 *
	 * @return Anzahl Traveler
	 */
	public int getPersonCount()
	{
		String blBlock = this.getBLSBlock("040");
		if (blBlock == null)
		{
			return 0;
		}
		return Integer.parseInt(blBlock);
	}

	/**
	 * Anzahl TBD/EFS
	 * @return Anzahl TBD/EFS
	 */
	public int getCountTBD_EFS()
	{
		String blBlock = this.getBLSBlock("041");
		if (blBlock == null)
		{
			return 0;
		}
		return Integer.parseInt(blBlock);
	}


	/**
	 * Get Tickettype
	 * 2 = 'Normalpreis Produktklasse C/B, aber auch Ausnahmen', <br />
	 * 3 = 'IC/EC/ICE Ticket', <br />
	 * 4 = 'Hinfahrt A, Rückfahrt B, Rail & Fly ABC, Veranstaltungsticket, Ausnahmen', <br />
	 * 5 = 'Facebook -Ticket, BC + Sparpreis + neue BC25(Ticket von 2011)', <br />
	 * 0 = 'Schönes WE-Ticket / Ländertickets / Quer-Durchs-Land / Vorläufige BC', <br />
	 * 18 = 'Kauf via Android App', <br />
	 * @return Type od ticket
	 */
	public String getTicketType()
	{
		try{
			// Reads tbd0 from the segment itself, not from an S-block. A missing UIC ticket or BL
			// segment ends in the caught NullPointerException and gives null.
			BLSegment segment = this.ticket.getUicTicket().getBLSegment();
			int id = segment.getTbd0();
			// 0 has its own description, so a segment whose tbd0 field reads as 0 is reported with
			// that text.
			switch (id)
			{
				case 2:
					return "Normalpreis Produktklasse C/B, aber auch Ausnahmen";
				case 3:
					return "IC/EC/ICE Ticket";
				case 4:
					return "Hinfahrt A, R\u00fcckfahrt B, Rail & Fly ABC, Veranstaltungsticket, Ausnahmen";
				case 5:
					return "Facebook -Ticket, BC + Sparpreis + neue BC25(Ticket von 2011)";
				case 0:
					return "Sch\u00f6nes WE-Ticket / L\u00e4ndertickets / Quer-Durchs-Land / Vorl\u00e4ufige BC";
				case 18:
					return "Kauf via Android App";
			}
		}catch (NullPointerException e)
		{
			return null;
		}

		return null;
	}

	/**
	 * Return Sblok-data by name from BL-segment
	 * @param name name of S-Block
	 * @return content of S Block
	 */
	private String getBLSBlock(String name)
	{
		String data = null;
		try{
			// A null anywhere in this chain gives null. That covers no UIC data, no BL segment, no
			// block map, or no block with this name.
			BLSegment.BL_S_Block blBlock = this.ticket.getUicTicket().getBLSegment().getSBlocks().get(name);
			data =  blBlock.getData();
		}catch (NullPointerException e)
		{
			return null;
		}

		return data;
	}
}
