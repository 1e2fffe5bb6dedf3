/*
 * Converts between bytes and uppercase hex text and builds padding strings of non-breaking spaces.
 */
package com.garlatec.util;

import java.util.Arrays;
import java.util.Locale;

public class StringTools
{
	/**
	 * Writes each byte as two hex digits and a space, adding a newline after every splitStringLen
	 * bytes when splitting.
	 */
	public static String byteArrayToHexString(byte[] bytes, int offset, int length, boolean splitString, int splitStringLen)
	{
		StringBuilder sb = new StringBuilder();
		if(bytes != null)
		{
			for(int i = 0; i < bytes.length && i < length; i++)
			{
				sb.append(toHexString(bytes[offset + i], 1)).append(" ");
				if(splitString && i > 0 && (i + 1) % splitStringLen == 0)
				{
					sb.append("\n");
				}
			}
		}
		return sb.toString();
	}

	public static String byteArrayToHexString(byte[] bytes)
	{
		return byteArrayToHexString(bytes, 0, bytes.length, false, 0);
	}
	
	public static byte[] hexStringToByteArray(String s)
	{
	    // Non-hex characters are dropped first, e.g. "0a 1B" becomes {0x0A, 0x1B}; an odd final
	    // digit is ignored.
	    String cleaned = s.replaceAll("[^a-fA-F0-9]", "");
	    int len = cleaned.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len - 1; i += 2)
	    {
	        data[i / 2] = (byte) ((Character.digit(cleaned.charAt(i), 16) << 4)
	                             + Character.digit(cleaned.charAt(i + 1), 16));
	    }
	    return data;
	}
	
	public static String toHexString(int value, int byteLen)
	{
		int leadingZeros = byteLen * 2;
		char[] zeros = new char[leadingZeros];
		Arrays.fill(zeros, '0');
		// Pads with zeros and keeps the last 2 * byteLen digits, e.g. 5 gives "05" and -1 with one
		// byte gives "FF".
		String str = new String(zeros) + Integer.toHexString(value).toUpperCase(Locale.GERMANY);
		
		// correct length of string representation
		if(str.length() > leadingZeros)
		{
			return str.substring(str.length() - leadingZeros);
		}
		else
		{
			return str;
		}
	}
	
	public static String spaces(int count)
	{
		// A negative count yields null rather than an empty string.
		if(count < 0)
		{
			return null;
		}
		else
		{
			char[] spaceChars = new char[count];
			Arrays.fill(spaceChars, '\u00A0');
			return new String(spaceChars);
		}
	}
}
