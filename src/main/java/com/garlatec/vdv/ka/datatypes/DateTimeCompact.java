/*
 * Unpacks a 4-byte packed timestamp into a Date, read in the default time zone.
 */
package com.garlatec.vdv.ka.datatypes;

import com.garlatec.datatypes.Bytes;

import java.util.Calendar;
import java.util.Date;

public class DateTimeCompact {

	private final Date date;

	/**
	 * 4 bytes big-endian: year - 1990 (7 bits), month (4), day (5), hour (5), minute (6), second / 2 (5).
	 */
	public DateTimeCompact(Bytes bytes, int offset) {
		int v = new Bytes(bytes, offset, 4).toBigInteger().intValue();
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months start at 0, hence the -1; seconds come in steps of 2. For example,
		// 0x00210000 gives 1990-01-01 00:00:00.
		c.set((v >>> 25) + 1990, (v >> 21 & 15) - 1, v >> 16 & 31, v >> 11 & 31, v >> 5 & 63, (v & 31) * 2);
		date = c.getTime();
	}

	public Date getDate() { return date; }
}
