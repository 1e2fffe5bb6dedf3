package de.dalvorio.ticketparser.util;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StringUtils {
		
	/**
	 * Liest die übergebene Länge aus dem StringReader und wandelt die enthaltenen Ziffern in einen integer um.
	 */
	public static int getInteger(StringReader reader, int length) throws IOException {

		String stringData = getStringData(reader, length).replaceAll("[^\\d.]", "");
		
		return (!stringData.isEmpty() ? Integer.parseInt(stringData) : 0);
		
	}
	
	/**
	 * Liest die übergebene Länge aus dem StringReader ein und wandelt sie ins Defaultformat um.
	 * 
	 *  WICHTIG: Wenn Strings verglichen werden: CHARSET-Fehler (ä,ö,ü etc.) vermeiden und 
	 *  
	 *  String.equalsIgnoreCase benutzen um alle Varianten (große, kleine CHARSETS) abzubekommen!!!
	 */
	public static String getString(StringReader reader, int length) throws IOException {

		String stringData = getStringData(reader, length);
		
		// prüfen, ob CHARSET "0" (NULLVALUE) enthalten ist, da die Strings sonst verfälschen
		int position = stringData.indexOf("\u0000");
		
		if ( position > -1 ) {			
			stringData = stringData.substring(0, position);
		}
		
		return new String(stringData.getBytes(StandardCharsets.ISO_8859_1), Charset.defaultCharset());
		
	}
	
	private static String getStringData(StringReader reader, int length) throws IOException {
		
		char[] readResult = new char[length];
		int read = reader.read(readResult);
		
		if (read != length) throw new IOException("Not enough data");
		
		return new String(readResult);
		
	}

}
