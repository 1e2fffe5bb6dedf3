/*
 * Decodes an ID segment into a version, an ID type found from a two-character tag, and four ID
 * figures, reading the fields in order from one reader.
 */
package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.util.StringUtils;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.io.IOException;
import java.io.StringReader;

@Getter
@Setter(AccessLevel.PACKAGE)
public class IDSegment
{
	private String version;
	private IDType idType;
	private String idFigures;

	static class Builder
	{
		static IDSegment parseIDSegment(StringReader segmentContent) throws IOException
		{
			IDSegment segment = new IDSegment();

			segment.setVersion(StringUtils.getString(segmentContent, 2));
			StringUtils.getInteger(segmentContent, 4); //taglen
			String idType = StringUtils.getString(segmentContent, 2);
			// A tag outside the enum's list leaves idType null instead of failing.
			segment.setIdType(IDType.getFromTag(idType));
			segment.setIdFigures(StringUtils.getString(segmentContent, 4));

			return segment;
		}
	}

	public enum IDType
	{
		/**
		 * Each constant pairs the two-character tag found in the segment with a readable
		 * description.
		 */
		CC("01", "CC"),
		BC("04", "BC"),
		EC("07", "EC"),
		BONUS_CARD_BUSINESS("08", "Bonus.card business"),
		ID("09", "Personalausweis"),
		PASSPORT("10", "Reisepass"),
		BAHN_BONUS_CARD("11", "bahn.bonus Card");


		private final String tag;
		private final String description;

		IDType(String tag, String description)
		{
			this.tag = tag;
			this.description = description;
		}

		/**
		 * Scans the constants in order; an unknown or null tag returns null, since equals with
		 * null is false.
		 */
		public static IDType getFromTag(String tag)
		{
			for (IDType value : IDType.values())
			{
				if (value.tag.equals(tag))
				{
					return value;
				}
			}
			return null;
		}

		public String getDescription() {
			return description;
		}
	}
}
