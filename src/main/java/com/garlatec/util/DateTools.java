/*
 * Formats an epoch-millisecond timestamp with a SimpleDateFormat pattern in the default time zone
 * and locale; DATE and DATE_TIME hold ready-made patterns.
 */
package com.garlatec.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTools
{
	public static String DATE = "dd.MM.yyyy";
	public static String DATE_TIME = "dd.MM.yyyy HH:mm:ss";
	
    public static String getDateString(long timeStamp, String dateFormat)
    {
    	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return sdf.format(calendar.getTime());
    }
}
