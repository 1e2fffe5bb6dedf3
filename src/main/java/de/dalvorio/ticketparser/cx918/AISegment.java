/*
 * Decodes an AI segment from fixed-width text into a record: Builder.parseAISegment reads every
 * field in order from one reader, skips the reserved ones, turns the three date fields into Date
 * or null, and passes all values to the package-private constructor.
 */
package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.util.StringUtils;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AISegment
{
	private int version;
	private int customer;
	private int vorgangsNumber;
	private String fullName;
	private int adultsCount;
	private int childrenCount;
	private String description;
	private int ausweis;
	private Date validFrom;
	private Date validTo;
	private String departBf;
	private String destBf;
	private int travelClass;
	private Date issueDate;

	static class Builder
	{
		/**
		 * Shared by every call; SimpleDateFormat keeps mutable parse state, so parseAISegment is
		 * synchronized to keep two threads from parsing with it at once.
		 */
		private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

		/**
		 * The widths read here add up to 173 characters, and the calls must keep this order
		 * because each one continues where the previous one stopped on the same reader.
		 */
		public static synchronized AISegment parseAISegment(StringReader segmentContent) throws IOException, ParseException
		{
			int version = StringUtils.getInteger(segmentContent, 2);
			StringUtils.getInteger(segmentContent, 4); //taglen
			int customer = StringUtils.getInteger(segmentContent, 7);
			int vorgangsNumber = StringUtils.getInteger(segmentContent, 8);
			StringUtils.getString(segmentContent, 5); //reserved
			StringUtils.getString(segmentContent, 2); //Complete
			String fullName = StringUtils.getString(segmentContent, 20);
			int adultsCount = StringUtils.getInteger(segmentContent, 2);
			int childrenCount = StringUtils.getInteger(segmentContent, 2);
			StringUtils.getString(segmentContent, 2); //status
			String description = StringUtils.getString(segmentContent, 30); //long name
			int ausweis = StringUtils.getInteger(segmentContent, 7);
			String validFrom =  StringUtils.getString(segmentContent, 8).trim();
			// A blank field trims to empty and gives null instead of a ParseException; any other
			// text must match dd.MM.yyyy, or the whole segment fails with ParseException.
			Date validFromDate = org.apache.commons.lang3.StringUtils.isEmpty(validFrom) ? null : dateFormat.parse(validFrom);
			String validTo = StringUtils.getString(segmentContent, 8).trim();
			Date validToDate = org.apache.commons.lang3.StringUtils.isEmpty(validTo) ? null : dateFormat.parse(validTo);
			StringUtils.getString(segmentContent, 5); //country
			String departBf = StringUtils.getString(segmentContent, 20);
			StringUtils.getString(segmentContent, 5); //country
			String destinationBf = StringUtils.getString(segmentContent, 20);
			int travelClass = StringUtils.getInteger(segmentContent, 1);
			StringUtils.getString(segmentContent, 6); //reserved
			StringUtils.getString(segmentContent, 1); //fare
			String issueDate = StringUtils.getString(segmentContent, 8).trim();
			Date issueDateDate = org.apache.commons.lang3.StringUtils.isEmpty(issueDate) ? null : dateFormat.parse(issueDate);

			// Lombok builds this constructor with parameters in field declaration order, so the
			// arguments must follow the field list above.
			return new AISegment(version, customer, vorgangsNumber, fullName, adultsCount, childrenCount, description, ausweis, validFromDate, validToDate, departBf, destinationBf, travelClass, issueDateDate);
		}
	}
}
