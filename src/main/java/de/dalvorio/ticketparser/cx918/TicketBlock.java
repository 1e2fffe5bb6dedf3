/*
 * Holds a record's version and length, settable only within its package.
 */
package de.dalvorio.ticketparser.cx918;

import lombok.AccessLevel;
import lombok.Setter;

@Setter(AccessLevel.PACKAGE)
public class TicketBlock
{
	private int version;
	private int length;
}
