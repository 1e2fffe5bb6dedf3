package de.dalvorio.ticketparser.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteUtils {
	
	/**
	 * Liest die übergebene Anzahl an Bytes aus dem übergebenen Buffer und gibt das Ergebnis als integer zurück.
	 */
	public static int getInteger(ByteBuffer byteData, int bytesToRead) {

	    int result = 0;

	    for (int i = 0; i < bytesToRead; i++) {
	      // Big-endian; the mask stops negative bytes from sign-extending. E.g. 0x01, 0xF4 gives
	      // 500. Beyond 4 bytes, the high bytes are shifted out.
	      result = (result <<8) | (byteData.get() & 0xFF);
	    }

	    return result;

	 }

	 /**
	  * Liest ab dem Offset die übergebene Anzahl an Bytes und gibt diese als Array zurück
	  */
	 public static byte[] getByteArray(byte[] bytes, int offset, int length) {
	    byte result[] = new byte[length];

	    ByteBuffer bb = ByteBuffer.wrap(bytes);
	    ((Buffer) bb).position(offset);
	    bb.get(result, 0, length);

	    return result;
	 }

	 /**
	  * Liest ein Byte als BCD und gibt einen int zurück
	  */
	 public static int getBCDNumber(ByteBuffer byteData) {
	    byte read = byteData.get();
	    return getNibble(read, true) * 10 + getNibble(read, false);
	 }

	 /**
	  * Liest die übergebene Anzahl an Bytes aus dem Buffer und gibt sie als String zurück
	  */
	 public static String getASCIIString(ByteBuffer byteData, int length) {
	    String result = "";
	    for (int i = 0; i < length; i++) {
	      result += (char)byteData.get();
	    }
	    return result;
	 }

	 /**
	  * Gibt ein einzelnes NIBBLE eines Bytes zurück. Entweder das obere oder untere.
	  */
	 public static int getNibble(byte source, boolean upper) {
	    // The mask removes the sign bits left by shifting a negative byte: -61 (0xC3) gives upper
	    // 12, lower 3.
	    return (upper ? (byte)(source >> 4) : source) & 0xF;
	 }

}
