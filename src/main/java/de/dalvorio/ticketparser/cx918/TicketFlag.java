package de.dalvorio.ticketparser.cx918;

import java.util.EnumSet;

/**
 * U_HEAD flags, one bit each in declaration order: 1, 2 and 4.
 */
public enum TicketFlag
{
	INTERNATIONAL, EDITED_BY_AGENT, SPECIMEN;

	public static EnumSet<TicketFlag> getFlagsFromNumber(int number)
	{
		EnumSet<TicketFlag> flags = EnumSet.noneOf(TicketFlag.class);
		for (TicketFlag flag : values())
		{
			if ((number & 1 << flag.ordinal()) != 0)
			{
				flags.add(flag);
			}
		}
		return flags;
	}
}
