package de.dalvorio.ticketparser.util;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

public class DateTimeCompact {
	
	public static Date getDateTimeCompact(ByteBuffer byteData) {

	    int date = ByteUtils.getInteger(byteData, 2);
	    int time = ByteUtils.getInteger(byteData, 2);

	    Calendar c = Calendar.getInstance();
	    // Date bits: year since 1990, 4-bit month (Calendar counts from 0), 5-bit day. Time bits:
	    // 5 hour, 6 minute, 5 second / 2.
	    c.set((date >> 9) + 1990, (date >> 5 & 15) - 1, date & 31, 
	          (time >> 11), (time >> 5 & 63), (time & 31) * 2
	    );
	    c.set(Calendar.MILLISECOND, 0);

	    return c.getTime();

	 }

}
