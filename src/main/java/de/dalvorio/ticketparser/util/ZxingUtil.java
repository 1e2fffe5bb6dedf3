package de.dalvorio.ticketparser.util;

public class ZxingUtil {
	
	/**
	 * Fasst Umlaute, die als zwei Bytes (Präfix -61 bzw. -62) vorliegen, zu je einem Byte zusammen.
	 * Nach dem Präfix -61 wird auf das folgende Byte 64 addiert, der Präfix -62 entfällt ohne Zuschlag.
	 * 
	 * @param rawBytes vom ZXING Parser
	 * @return bereinigte Bytes
	 */
	public static byte[] cleanupZXingData(byte[] rawBytes) {

		byte[] cleaned = rawBytes.clone();
		
		int index = 0;
		int zusatz = 0;
		
			for (byte r : rawBytes) {
				
				// Prefix bytes are written but then overwritten, since index does not advance;
				// e.g. -61, -92 becomes -28.
				cleaned[index] = (byte) (r+zusatz);
								
				if(r==-61) zusatz = 64;
				else {
					if(r!=-62) index ++;
					zusatz = 0;
				}
				
			}
			
			// The length counts only non-prefix bytes; a trailing prefix yields nothing.
			byte[] result = new byte[index];
	
			System.arraycopy(cleaned, 0, result, 0, index);
			
			return result;

	}

}
