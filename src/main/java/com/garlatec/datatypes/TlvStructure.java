/*
 * Parses one tag-length-value element from a byte buffer at a given offset and, when the element
 * is complete and constructed, splits its value into child elements by recursion. The tag is one
 * to three bytes and the length uses the short form or the 0x81 to 0x83 long forms. When no tag or
 * no usable length can be read, the rest of the buffer is kept as plain value. Children are parsed
 * from the copied value bytes, each one starting where the previous child's tlvBytes end, and
 * getSubStructure looks them up by tag number.
 */
package com.garlatec.datatypes;

import java.util.ArrayList;

public class TlvStructure
{
	private Bytes rawBytes;
	/**
	 * The whole element as actually found; its length moves the parent's parse position to the
	 * next sibling.
	 */
	private Bytes tlvBytes;
	private Bytes tagBytes;
	private Bytes lengthBytes;
	private Bytes valueBytes;
	/**
	 * Length declared in the L field, which can exceed the value bytes actually present.
	 */
	private int specifiedValueLength;
	private ArrayList<TlvStructure> listSubStructures;
	
	public enum StructureType {PRIMITIVE, CONSTRUCTED};
	
	public TlvStructure(Bytes rawBytes, int startPos)
	{
		this(rawBytes, startPos, 0, false, false);
	}

	private TlvStructure(Bytes rawBytes, int startPos, int level, boolean applyGroup, boolean withNewLines)
	{
		this.rawBytes = rawBytes;
		
		if(rawBytes == null)
		{
			return;
		}
		
		int pos = startPos;
		int tagLength = 0;
		
		// 1.) determine tag length:
		if(isByteAvailable(pos))
		{
			// All five low bits set mark a multi-byte tag, e.g. 0x9F continues while 0x5A is a
			// one-byte tag.
			if((rawBytes.byteAt(pos++) & 0x1F) != 0x1F)
			{
				tagLength = 1;
			}
			else
			{
				// tag after 0x1F
				if(isByteAvailable(pos))
				{
					// A second tag byte without its high bit ends the tag at two bytes; otherwise
					// a third byte is taken without further checks, so tags never exceed three
					// bytes.
					if((rawBytes.byteAt(pos++) & 0x80) != 0x80)
					{
						// no further tag byte
						tagLength = 2;
					}
				}
				if(tagLength == 0 && isByteAvailable(pos))
				{
					pos++;
					tagLength = 3;
				}
			}
			
			// Zero here means a multi-byte tag ran out of bytes, so the remainder becomes both
			// value and whole element, with no tag.
			if(tagLength > 0)
			{
				// skip T
				this.tagBytes = new Bytes(rawBytes, startPos, tagLength);
			}
			else
			{
				// no T -> done (end-of-stream?)
				this.valueBytes = this.tlvBytes = new Bytes(rawBytes, startPos, rawBytes.length() - startPos);
				return;
			}
		}
		else
		{
			// stream at the end
			this.valueBytes = new Bytes(rawBytes, startPos, rawBytes.length() - startPos);
			return;
		}
		
		// 2.) determine value length:
		int lenBytes = 0;
		this.specifiedValueLength = 0;
		if(isByteAvailable(pos))
		{
			// byteAt returns a signed byte, so 0 to 127 are short-form lengths and negative values
			// are long forms, e.g. -127 is 0x81.
			int lengthByte = rawBytes.byteAt(pos++);
			if(lengthByte >= 0)
			{
				lenBytes = 1;
				this.specifiedValueLength = lengthByte;
				this.lengthBytes = new Bytes(rawBytes, pos - lenBytes, lenBytes);
			}
			else
			{
				if(lengthByte == -127) // 0x81
				{
					if(isByteAvailable(pos))
					{
						// 0x81 takes one following byte unsigned, e.g. 81 C8 declares 200 bytes.
						this.specifiedValueLength = new Bytes(rawBytes, pos++, 1).toInteger(false);
						lenBytes = 2;
						this.lengthBytes = new Bytes(rawBytes, pos - lenBytes, lenBytes);
					}
				}
				else if(lengthByte == -126) // 0x82
				{
					if(isByteAvailable(pos + 1))
					{
						// 0x82 reads two bytes big-endian and pos moves past both, e.g. 82 01 00
						// declares 256; lengthBytes spans the marker and its length bytes.
						this.specifiedValueLength = new Bytes(rawBytes, pos++, 2).toInteger(false);
						pos += 1;
						lenBytes = 3;
						this.lengthBytes = new Bytes(rawBytes, pos - lenBytes, lenBytes);
					}
				}
				else if(lengthByte == -125) // 0x83
				{
					if(isByteAvailable(pos + 2))
					{
						this.specifiedValueLength = new Bytes(rawBytes, pos++, 3).toInteger(false);
						pos += 2;
						lenBytes = 4;
						this.lengthBytes = new Bytes(rawBytes, pos - lenBytes, lenBytes);
					}
				}
			}
			
			// Zero means an unsupported form such as 0x80 or 0x84 and up, or a truncated length,
			// so the tag is dropped and the remainder is raw value.
			if(lenBytes == 0)
			{
				// we had no correct L -> V is nevertheless everything until the end that we have got
				this.tagBytes = null;
				this.valueBytes = this.tlvBytes = new Bytes(rawBytes, startPos, rawBytes.length() - startPos);
				return;
			}
		}
		
		// ATTENTION: lenBytes==0 still possible if T byte is the last in the stream
		if(isByteAvailable(pos + this.specifiedValueLength - 1))
		{
			// The last declared value byte exists, e.g. pos 2 with length 3 needs index 4.
			this.valueBytes = new Bytes(rawBytes, pos, this.specifiedValueLength);
		}
		else
		{
			// if the actual value is shorter than the specified length, take the maximum possible size
			this.valueBytes = new Bytes(rawBytes, pos, rawBytes.length() - pos);
		}
		
		// Sums only the parts actually present, so a truncated value gives a shorter element than
		// declared.
		int tlvLength = (tagBytes != null ? tagBytes.length() : 0) + (lengthBytes != null ? lengthBytes.length() : 0) + (valueBytes != null ? valueBytes.length() : 0);
		this.tlvBytes = new Bytes(rawBytes, startPos, tlvLength);
		
		// check this TLV structure for validity:
		boolean isValid = isValid();

		// Only elements with a tag and exactly the declared value length are split, so truncated
		// elements stay leaves.
		if(isValid && getStructureType() == StructureType.CONSTRUCTED)
		{
			// 3.) recursively parse sub-structures
			this.listSubStructures = new ArrayList<TlvStructure>();
			
			// Child offsets count from the start of valueBytes, a separate copied buffer.
			pos = 0;
			while(pos < valueBytes.length())
			{
				TlvStructure subStructure = new TlvStructure(valueBytes, pos, level + 1, applyGroup, withNewLines);
				listSubStructures.add(subStructure);
				// Since pos is inside the buffer, each child has at least one tag or raw byte, so
				// the loop always advances.
				pos += subStructure.getTlvBytes().length();
			}
		}
	}
	
	private boolean isByteAvailable(int pos)
	{
		return (rawBytes != null) && (pos < rawBytes.length());
	}
	
	private boolean isValid()
	{
		// Valid means a tag was read and the value holds exactly the declared number of bytes.
		return ((tagBytes != null)
				&& this.specifiedValueLength == valueBytes.length());
	}
	
	private StructureType getStructureType()
	{
		if(tagBytes != null) // TL
		{
			// Bit 0x20 of the first tag byte marks a constructed tag.
			if((tagBytes.byteAt(0) & 0x20) == 0x20)
			{
				// T is constructed
				return StructureType.CONSTRUCTED;
			}
			else
			{
				// Tag 0x85 is also treated as constructed when its first value byte has all bits
				// of 0xD0 set.
				if((getTagId() == 0x85) && (valueBytes.length() > 0))
				{
					int firstValueByte = valueBytes.byteAt(0);
					if((firstValueByte & 0xD0) == 0xD0)
					{
						return StructureType.CONSTRUCTED;
					}
				}
				return StructureType.PRIMITIVE;
			}
		}
		else // V
		{
			// TLV implicitly primitive
			return StructureType.PRIMITIVE;
		}
	}

	private Bytes getTlvBytes()
	{
		return tlvBytes;
	}

	public int getTlvStructureLength()
	{
		return tlvBytes.length();
	}

	/**
	 * Reads the tag bytes as an unsigned big-endian number, e.g. 9F 02 gives 0x9F02 = 40706; -1
	 * means no tag.
	 */
	public int getTagId()
	{
		if(tagBytes == null)
		{
			return -1;
		} else
		{
			return tagBytes.toInteger(false);
		}
	}

	public Bytes getValueBytes()
	{
		return valueBytes;
	}

	public boolean hasSubStructures()
	{
		return listSubStructures != null;
	}

	/**
	 * Searches direct children only and returns the first with a matching tag.
	 */
	public TlvStructure getSubStructure(int tagId)
	{
		if((listSubStructures == null))
		{
			return null;
		}
		for(TlvStructure tlvStructure : listSubStructures)
		{
			if(tlvStructure.getTagId() == tagId)
			{
				return tlvStructure;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return tlvBytes.toString();
	}
}
