/*
 * Decodes a BL segment: Builder.parseBLSegment reads a short head, then a counted list of dated
 * tasks whose layout depends on the segment version, then a counted set of typed S-blocks.
 * BLInterpreter looks those blocks up by their three-character type and reads tbd0 for its
 * ticket-type text.
 */
package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.util.StringUtils;
import lombok.Getter;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BLSegment
{
	private int taskCount;
	private int tbd0;
	@Getter
	private Map<String,BL_S_Block> sBlocks;
	@Getter
	private List<BL_Task> tasks;

	void setTaskCount(int anzahlTasks)
	{
		this.taskCount = anzahlTasks;
	}

	void setTBD0(int TBD0)
	{
		this.tbd0 = TBD0;
	}

	void setSBlocks(Map<String, BL_S_Block> sBlocks)
	{
		this.sBlocks = sBlocks;
	}

	void setTasks(List<BL_Task> taskList)
	{
		this.tasks = taskList;
	}

	public int getTbd0()
	{
		return tbd0;
	}

	public int getTaskCount()
	{
		return taskCount;
	}

	public static class BL_S_Block
	{
		private String type;
		private String data;

		BL_S_Block(String type, String data)
		{
			this.type = type;
			this.data = data;
		}

		public String getType()
		{
			return this.type;
		}

		public String getData()
		{
			return this.data;
		}

	}

	public static class BL_Task
	{
		private final Date validFrom;
		private final Date validTo;
		private final String serialNumber;

		BL_Task(Date validFrom, Date validTo, String serialNumber)
		{
			this.validFrom = validFrom;
			this.validTo = validTo;
			this.serialNumber = serialNumber;
		}
		public Date getValidFrom()
		{
			return this.validFrom;
		}

		public Date getValidTo()
		{
			return this.validTo;
		}

		public String getSerial()
		{
			return this.serialNumber;
		}

	}

	static class Builder
	{
		/**
		 * Shared by every call; parseBLSegment is synchronized so this SimpleDateFormat, which
		 * keeps mutable state, is never used by two threads at once.
		 */
		private static final SimpleDateFormat dateformat = new SimpleDateFormat("ddMMyyyy");

		static synchronized BLSegment parseBLSegment(StringReader segmentContent) throws ParseException, IOException
		{
			BLSegment blSegment = new BLSegment();

			// Used only to choose the task layout below; it is not stored on the segment.
			int version = StringUtils.getInteger(segmentContent, 2);
			StringUtils.getInteger(segmentContent, 4); //taglen
			blSegment.setTBD0(StringUtils.getInteger(segmentContent, 2));
			// A single digit, so there are at most nine tasks.
			blSegment.setTaskCount(StringUtils.getInteger(segmentContent, 1));

			List<BL_Task> blTaskList = new ArrayList<>();
			for (int i = 0; i < blSegment.getTaskCount(); i++) {
				Date validFrom;
				Date validTo;
				String serial;

				// task layout depends on the segment version
				switch (version)
				{
					// Version 1 reads from, to and an 8-character serial, then skips 2 characters:
					// 26 characters per task.
					case 1:
						validFrom = dateformat.parse(StringUtils.getString(segmentContent, 8));
						validTo = dateformat.parse(StringUtils.getString(segmentContent, 8));
						serial =  StringUtils.getString(segmentContent, 8);
						StringUtils.getString(segmentContent, 2); //SecurityVersion
						break;
					// Version 2 first skips two 11-character fields, so each task takes 46
					// characters; two tasks take 92.
					case 2:
						StringUtils.getString(segmentContent, 11); // Validity flags
						StringUtils.getString(segmentContent, 11); //ID of Terminal
						validFrom = dateformat.parse(StringUtils.getString(segmentContent, 8));
						validTo = dateformat.parse(StringUtils.getString(segmentContent, 8));
						serial =  StringUtils.getString(segmentContent, 8);
						break;
					// Any other version uses a 10-character serial and nothing after it: 26
					// characters per task.
					default:
						validFrom = dateformat.parse(StringUtils.getString(segmentContent, 8));
						validTo = dateformat.parse(StringUtils.getString(segmentContent, 8));
						serial =  StringUtils.getString(segmentContent, 10);
				}

				blTaskList.add(new BL_Task(validFrom, validTo, serial));

			}
			blSegment.setTasks(blTaskList);

			// Two digits, so there are at most 99 blocks.
			int sBlockCount = StringUtils.getInteger(segmentContent, 2);
			Map<String,BL_S_Block> blSBlocks = new HashMap<>();
			for (int i = 0; i < sBlockCount; i++) {
				// Each block begins with one character that is read and dropped, then a
				// 3-character type and a 4-digit length; a length of 0012, for example, makes the
				// next call read 12 characters of data.
				StringUtils.getString(segmentContent, 1);
				String type = StringUtils.getString(segmentContent, 3);
				int length = StringUtils.getInteger(segmentContent, 4);
				String data = StringUtils.getString(segmentContent, length);
				blSBlocks.put(type, new BL_S_Block(type, data));
			}
			blSegment.setSBlocks(blSBlocks);

			return blSegment;
		}
	}
}
