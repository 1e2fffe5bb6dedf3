/*
 * Wraps a byte array and converts it to hex text, integers, big integers and printable text, with
 * helpers for slicing, concatenation, raw RSA decryption and SHA-1 hashing. A null array, such as
 * a slice of a null source, makes length, toInteger and getString return 0 or an empty string.
 * Slices and concatenations copy into new arrays, while the private single-array constructor and
 * getByteArray share the array with the caller.
 */
package com.garlatec.datatypes;

import com.garlatec.util.StringTools;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;

public class Bytes
{
	/**
	 * Most bytes that fit into a Java int, the upper bound GetIntFromByte accepts.
	 */
	private static final int INTEGER_BYTES = 4;
	
	private byte[] data;
	
	public Bytes(String hexString)
	{
		this.data = StringTools.hexStringToByteArray(hexString);
	}
	
	private Bytes(byte[] data)
	{
		this.data = data;
	}
	
	/**
	 * Copies length bytes from offset, cutting a range that runs past the end, e.g. a 5-byte
	 * source with offset 3 and length 4 copies bytes 3 and 4 only; a null source leaves data null.
	 */
	private Bytes(byte[] data, int offset, int length)
	{
		if(data != null)
		{
			// cut the length at the end of the source array
			if(offset + length >= data.length)
			{
				length = data.length - offset;
			}
			
			this.data = new byte[length];
			System.arraycopy(data, offset, this.data, 0, length);
		}
	}
	
	public Bytes(Bytes bytes, int offset, int length)
	{
		this((bytes != null) ? bytes.getByteArray() : null, offset, length);
	}
	
	/**
	 * data1 is held as is until append swaps in a new concatenated array, so data1 itself is not
	 * written to.
	 */
	private Bytes(byte[] data1, byte[] data2)
	{
		this.data = data1;
		append(data2);
	}
	
	public Bytes(Bytes bytes1, Bytes bytes2)
	{
		this(bytes1.getByteArray(), bytes2.getByteArray());
	}
	
	private void append(byte[] data)
	{
		// The result holds the current bytes first, then the given ones, e.g. 2 and 3 bytes give a
		// 5-byte array.
		byte[] result = new byte[this.data.length + data.length];

		System.arraycopy(this.data, 0, result, 0, this.data.length);
		System.arraycopy(data, 0, result, this.data.length, data.length);
		
		this.data = result;
	}
	
	@Override
	public boolean equals(Object object)
	{
		// Requires the exact same class; Arrays.equals also treats two null arrays as equal.
		return object != null
				&& object.getClass() == this.getClass()
				&& Arrays.equals(((Bytes) object).getByteArray(), data);
	}
	
	@Override
	public String toString()
	{
		return toString(true);
	}
	
	private String toString(boolean withSpaces)
	{
		if(data == null)
		{
			return null;
		}
		else
		{
			// The hex helper puts a space after every byte, so trim removes the trailing one.
			String str = withSpaces ? StringTools.byteArrayToHexString(data) : StringTools.byteArrayToHexString(data).replace(" ", "");
			
			return str.trim();
		}
	}
	
	public int toInteger(boolean signed)
	{
		if(data == null)
		{
			return 0;
		}
		else
		{
			// Reads the whole array big-endian, so more than four bytes throws
			// IllegalArgumentException.
			return GetIntFromByte(data, 0, data.length, signed);
		}
	}
	
	public BigInteger toBigInteger()
	{
		if(data == null)
		{
			// Sign 1 reads the bytes as a non-negative magnitude, e.g. FF gives 255 rather than
			// -1.
			return BigInteger.ZERO;
		}
		else
		{
			// + : set sign
			return new BigInteger(1, data);
		}
	}
	
	public byte[] getByteArray()
	{
		return data;
	}
	
	public Bytes getLastTwoBytesFromTail()
	{
		if(data.length >= 2)
		{
			return new Bytes(data, data.length - 2, 2);
		}
		else
		{
			// Returns this object itself, not a copy, when fewer than two bytes exist.
			return this;
		}
	}
	
	public String getString()
	{
		if(data == null)
		{
			// Bytes are decoded with the platform default charset before the replacement below.
			return "";
		}
		else
		{
			// replace non-printable characters
			return new String(data).replaceAll("[^\\x20-\\x7E]", ".");
		}
	}
	
	public int length()
	{
		if(data == null)
		{
			return 0;
		}
		else
		{
			return data.length;
		}
	}
	
	public byte byteAt(int position)
	{
		// Positions past the end and null data both give 0, which looks the same as a real zero
		// byte.
		if((data != null) && (position < data.length))
		{
			return data[position];
		}
		else
		{
			return 0;
		}
	}
	
	public Bytes decryptRSA(Key key)
	{
		try
		{
			// Raw RSA without padding; any exception is printed and the method returns null.
			Cipher rsaCipher = Cipher.getInstance("RSA/ECB/NoPadding");
			rsaCipher.init(Cipher.DECRYPT_MODE, key);
			return new Bytes(rsaCipher.doFinal(data));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public Bytes getHashSHA1()
	{
		try
		{
			// Returns the 20-byte SHA-1 digest, or null if the algorithm is unavailable.
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			return new Bytes(digest.digest(data));
		}
		catch (NoSuchAlgorithmException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	public int getInt(boolean signed)
	{
		return GetIntFromByte(data, 0, data.length, signed);
	}
	
	/**
	 * Builds a big-endian value, e.g. bytes 01 02 give (1 << 8) | 2 = 258; throws when the array
	 * is null, the range passes its end, the offset is negative or more than four bytes are asked
	 * for.
	 */
	public static int GetIntFromByte(byte[] array, int offset, int length, boolean signed) throws IllegalArgumentException
	{
		if((array == null)
				|| (array.length < offset + length)
				|| (offset < 0)
				|| (length > INTEGER_BYTES))
		{
			throw new IllegalArgumentException();
		}
		
		int result = array[offset] & 0xFF;
		
		for(int pos = 1; pos < length; pos++)
		{
			result <<= 8;
			result = result | (array[offset + pos] & 0xFF);
		}
		// Only a four-byte read can be negative here, since shorter reads leave the top byte zero.
		if((result < 0) && (!signed))
		{
			// convert a negative value to the unsigned format
			result += Math.pow(256, length);
		}
		
		return result;
	}
	
	public static int GetIntFromBcdByte(byte value) throws IllegalArgumentException
	{
		// Packed BCD: high nibble gives tens, low nibble units, e.g. 0x42 gives 40 + 2 = 42.
		int tens = 10 * ((value & 0xF0) >> 4);
		int units = (value & 0x0F);
		return tens + units;
	}
}
