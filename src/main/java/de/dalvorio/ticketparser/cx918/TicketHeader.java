/*
 * Decodes a ticket header: version and length, a carrier code, a 20-character order number, a
 * 12-character creation time, a one-digit flag value turned into a set of flags, and two
 * 2-character language codes, 47 characters in all.
 */
package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.util.StringUtils;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

@Getter
@Setter(AccessLevel.PACKAGE)
public class TicketHeader extends TicketBlock
{
	private String language;
	private String language2;
	private Date creationDate;
	private int carrier;
	private String orderNumber;

	private EnumSet<TicketFlag> flags;

	public static class Builder
	{
		/**
		 * Shared by every call; parseHeader is synchronized because SimpleDateFormat keeps mutable
		 * parse state.
		 */
		private static final SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyyHHmm");

		public static synchronized TicketHeader parseHeader(StringReader headerData) throws ParseException, IOException
		{
			TicketHeader headerObject = new TicketHeader();

			//version; 2 bytes
			headerObject.setVersion(StringUtils.getInteger(headerData, 2));
			headerObject.setLength(StringUtils.getInteger(headerData, 4));
			//carrier code
			headerObject.setCarrier(StringUtils.getInteger(headerData, 4));

			headerObject.setOrderNumber(StringUtils.getString(headerData, 20));

			//creation date of the ticket
			String creationDateString = StringUtils.getString(headerData, 12);

			// The 12 characters are day, month, four-digit year, hour and minute with no
			// separators; text that does not match throws ParseException and aborts the whole
			// header.
			Date creationDate = dateformat.parse(creationDateString);

			headerObject.setCreationDate(creationDate);

			int flags = StringUtils.getInteger(headerData, 1);

			headerObject.setFlags(TicketFlag.getFlagsFromNumber(flags));

			//language
			headerObject.setLanguage(StringUtils.getString(headerData, 2));

			headerObject.setLanguage2(StringUtils.getString(headerData, 2));

			return headerObject;
		}
	}
}
