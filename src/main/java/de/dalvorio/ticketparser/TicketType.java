/*
 * Marks which decoder filled a Ticket; NONE means neither succeeded.
 */
package de.dalvorio.ticketparser;

public enum TicketType
{
	NONE, UIC, VDV
}
