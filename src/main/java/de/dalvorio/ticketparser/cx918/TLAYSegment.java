/*
 * Decodes a TLAY segment, a layout of text fields each placed by line, column, height and width
 * with a formatting code. The builder reads a standard and a field count, then for each field its
 * fixed-width position data followed by text whose length is given just before it.
 */
package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.util.StringUtils;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

@Setter(AccessLevel.PACKAGE)
@Getter
public class TLAYSegment
{
	private String standard;
	private List<Field> fields;

	static class Builder
	{
		static TLAYSegment parseTLAYSegment(StringReader segmentContent) throws IOException
		{
			TLAYSegment segment = new TLAYSegment();

			StringUtils.getInteger(segmentContent, 2); //version
			StringUtils.getInteger(segmentContent, 4); //taglen
			segment.setStandard(StringUtils.getString(segmentContent, 4));

			// Four digits, so up to 9999 fields.
			int fieldCount = StringUtils.getInteger(segmentContent, 4);

			List<Field> fields = new ArrayList<Field>();
			for (int i = 0; i < fieldCount; i++) {
				int line = StringUtils.getInteger(segmentContent, 2);
				int column = StringUtils.getInteger(segmentContent, 2);
				int height = StringUtils.getInteger(segmentContent, 2);
				int width = StringUtils.getInteger(segmentContent, 2);
				int formatting = StringUtils.getInteger(segmentContent, 1);
				// Each field spends 13 characters on position, formatting and this length before
				// its text; a length of 0003 then asks for three characters of text.
				int length = StringUtils.getInteger(segmentContent, 4);
				String text =  StringUtils.getString(segmentContent, length);
				Field field = new Field(line, column, height, width, formatting, text);
				fields.add(field);
			}

			segment.setFields(fields);

			return segment;
		}
	}

	public static class Field
	{
		private int line;
		private int column;
		private int height;
		private int width;
		private int formatting;
		private String text;

		Field(int line, int column, int height, int width, int formatting, String text)
		{
			this.line = line;
			this.column = column;
			this.height = height;
			this.width = width;
			this.formatting = formatting;
			this.text = text;
		}

		public int getLine()
		{
			return line;
		}

		public int getColumn()
		{
			return column;
		}

		public int getHeight()
		{
			return height;
		}

		public int getWidth()
		{
			return width;
		}

		public int getFormatting()
		{
			return formatting;
		}

		/**
		 * Codes 0 to 7 act as bit sums of bold 1, italic 2 and small 4, so 5 is small plus bold
		 * and 7 is all three; any other value gives null.
		 */
		public String getFormattingText() {
			switch (this.formatting)
			{
				case 0:
					return "default";
				case 1:
					return "bold";
				case 2:
					return "italic";
				case 3:
					return "bold & italic";
				case 4:
					return "small font (the \" 132 - font \" in RCT-2)";
				case 5:
					return "small + bold";
				case 6:
					return "small + italic";
				case 7:
					return "small + bold + italic";
			}
			return null;
		}

		public String getText()
		{
			return text;
		}
	}

}
