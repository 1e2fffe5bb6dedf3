/*
 * Verifies a barcode's signature chain and recovers the permission data blocks it carries. The
 * constructor first sorts the top-level TLVs into per-block signatures (0x9E) and remainders
 * (0x9A), the SAM signature and remainder (0x7F21) and the CAR and CHR references. It then looks
 * up the sub-CA certificate by CAR, opens the SAM signature with its key to rebuild the SAM RSA
 * key, and opens each block signature with that key, checking framing bytes and a SHA-1 hash.
 * Every failed check adds a message, and the constructor either returns early or nulls the
 * affected block.
 */
package com.garlatec.vdv.ka;

import com.garlatec.datatypes.Bytes;
import com.garlatec.datatypes.TlvStructure;
import com.garlatec.vdv.ka.dataelements.KaCvCertificate;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;

public class KaBarcodeDecoder {
	
	private Bytes samSignatureBytes;
	private Bytes samRemainderBytes;
	
	/**
	 * Taken from tags 0x5F20 and 0x42; only the CAR selects the certificate.
	 */
	private Bytes chrBytes;	
	private Bytes carBytes;
	
	// 1..n Berechtigungen (Anzahl aus Tag 0x90 im Container 0xEF, sonst 1);
	// Eintraege bleiben null, falls bei der Signaturpruefung ein Fehler erkannt wird (failureSignatureVerification ist nicht leer)
	private Bytes[] berBytes;
	
	/**
	 * One message per failed check; it stays empty only when every check passed. The getter
	 * returns this same list.
	 */
	private ArrayList<String> failureSignatureVerification = new ArrayList<String>();
		
	public KaBarcodeDecoder(Bytes nmBytes) {
     
        TlvStructure top = new TlvStructure(nmBytes, 0);
        Bytes berTlvArray = null;
        int blockAnz = 0;
        
        if (top.getTagId() == 0xEF) {
        	// parse tlv-container ef 1..n
	        TlvStructure blockAnzTlv = top.getSubStructure(0x90);
	        // A missing tag 0x90 or an empty value gives a count of 0, so no block is decoded from
	        // the container.
	        blockAnz = blockAnzTlv == null || blockAnzTlv.getValueBytes() == null ? 0 : blockAnzTlv.getValueBytes().getInt(false);
			berTlvArray = top.getValueBytes();												        
        }else {
        	blockAnz = 1;
        	berTlvArray = nmBytes;
		}
        
        // jede Berechtigung belegt mindestens ein Byte im Container
        blockAnz = Math.max(0, Math.min(blockAnz, berTlvArray.length()));

        Bytes[] ber2SigArray = new Bytes[blockAnz];
        Bytes[] ber2DataArray = new Bytes[blockAnz];
        berBytes = new Bytes[blockAnz];
        
        int berTlvCursor = 0, ber2SigCursor = 0, ber2DataCursor = 0;
        
        // Each pass consumes one complete TLV. The 0x9E and 0x9A values fill slots in order of
        // appearance, extras beyond blockAnz are counted but dropped, and other tags are ignored.
        while (berTlvCursor < berTlvArray.length()) {
        	TlvStructure tlv = new TlvStructure(berTlvArray, berTlvCursor);
        	berTlvCursor += tlv.getTlvStructureLength();
        	
        	if (tlv.getTagId() == 0x9E) {
        		if (ber2SigCursor < ber2SigArray.length)
        			ber2SigArray[ber2SigCursor] = tlv.getValueBytes();
        		ber2SigCursor++;
        	}
        	else if (tlv.getTagId() == 0x9A) {
        		if (ber2DataCursor < ber2DataArray.length)
        			ber2DataArray[ber2DataCursor] = tlv.getValueBytes();
        		ber2DataCursor++;
        	}
        	else if (tlv.getTagId() == 0x7F21) {
        		samSignatureBytes = tlv.getSubStructure(0x5F37).getValueBytes();
        		samRemainderBytes = tlv.getSubStructure(0x5F38).getValueBytes();
        	}        	        	
        	else if (tlv.getTagId() == 0x42) {
        		carBytes = tlv.getValueBytes();
        	}        	
        	else if (tlv.getTagId() == 0x5F20) {
        		chrBytes = tlv.getValueBytes();
        	}
        }
           
        // Without a CAR no certificate can be chosen; the message depends on whether only a CHR
        // was present.
        if (carBytes == null) {        
			if (chrBytes == null)
				failureSignatureVerification.add("Certification Authority Reference (CAR) ist null!");			
	        else
	        	failureSignatureVerification.add("Certification Holder Reference (CHR) kann noch nicht von analyseNM verarbeitet werden!");
	        	        	
	        return;
        }
                
        KaCvCertificate kaCvCertificate = KaCertificateFactory.getKaCvCertificate(carBytes);
        
		if (kaCvCertificate == null) {
			failureSignatureVerification.add("Sub CA Zertifikat für CAR '" + carBytes.toString() + "' nicht vorhanden!");
			return;			
		}
				
		PublicKey pk = kaCvCertificate.getPublicKey();
		if (pk == null) {
			failureSignatureVerification.add("Öffentlicher Sub-CA-Schlüssel ist null!");
			return;			
		}
		
		if (samSignatureBytes == null || samRemainderBytes == null) {
			failureSignatureVerification.add("Signatur und/oder Remainder über SAM-Authentisierungsschlüssels sind null!");
			return;
		}		
												
		// The recovered message must start with 0x6A and end with 0xBC before any key material is
		// read from it.
		Bytes dataProtocolKaInfoFromVDV = samSignatureBytes.decryptRSA(pk);			
						
		if (dataProtocolKaInfoFromVDV == null || dataProtocolKaInfoFromVDV.byteAt(0) != 0x6A) {
			failureSignatureVerification.add("Erstes Byte der Signatur über SAM-Authentisierungsschlüssels ist ungleich '6A'!");
			return;												
		}
		
		if (dataProtocolKaInfoFromVDV.byteAt(dataProtocolKaInfoFromVDV.length() - 1) != (byte)0xBC) {
			failureSignatureVerification.add("Letztes Byte der Signatur über SAM-Authentisierungsschlüssels ist ungleich 'BC'!");
			return;												
		}
		
		// öffentlicher SAM-Schlüssel
		PublicKey publicRsaKeyVerify = null;		
		
		try {			
			// The modulus is 128 bytes at offsets 40 to 167, and the exponent is bytes 168 to 170
			// followed by the remainder from 0x5F38.
			Bytes modN_KaKey = new Bytes(dataProtocolKaInfoFromVDV, 40, 128); 			// Modul (n)
		
			Bytes exponent_KaKey_Part1 = new Bytes(dataProtocolKaInfoFromVDV, 168, 3);	// Exponent, Part 1
			Bytes exponent_KaKey_Part2 = samRemainderBytes;								// Exponent, Part 2
			Bytes exponent_KaKey = new Bytes(exponent_KaKey_Part1, exponent_KaKey_Part2); // Exponent, Part 1+2
			
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modN_KaKey.toBigInteger(), exponent_KaKey.toBigInteger());
			publicRsaKeyVerify = kf.generatePublic(keySpec);												
		} catch (Exception e) {
			failureSignatureVerification.add("Fehler bei der Erzeugung des öffentlicher SAM-Schlüssels!");
			e.printStackTrace();
		}
		
		if(publicRsaKeyVerify == null) {
			failureSignatureVerification.add("Öffentlicher SAM-Schlüssel ist null!");
			return;
		}		
		
		// Checked per block; a failure nulls only that block's entry, so other blocks can still
		// decode.
		for (int u = 0 ; u < blockAnz ; u++) {
			if (ber2SigArray[u] == null || ber2DataArray[u] == null) {
				failureSignatureVerification.add("Signatur über STB und/oder Restdaten STB sind null!");
				berBytes[u] = null;
				continue;
			}
			
	        Bytes stbFromDataQR = ber2SigArray[u].decryptRSA(publicRsaKeyVerify); 
	        	        
	    	// The recovered block carries a SHA-1 hash at offsets 107 to 126, which is compared
	    	// with the hash of the extracted permission data.
	    	Bytes stbHashFromQR = new Bytes(stbFromDataQR, 107, 20);
	    	berBytes[u] = decodeBerechtigungFromSignature(stbFromDataQR, ber2DataArray[u]);
	    			
			if (berBytes[u] != null && !stbHashFromQR.equals(berBytes[u].getHashSHA1())) {
				failureSignatureVerification.add("Hash über STB entspricht nicht dem Hash aus der Signatur über STB!");
				berBytes[u] = null;
			}
		}				
	}

	private Bytes decodeBerechtigungFromSignature(Bytes decodedSignatureBytes, Bytes stbRemainder) {
	
		if (decodedSignatureBytes == null) return null;		
		
		Bytes signature = decodedSignatureBytes;
		
		// An empty remainder means the whole permission fits inside the block behind padding;
		// otherwise the first 106 bytes are in the block and the rest is the remainder.
		if (stbRemainder.length() == 0) {
			int cursor = 0;
			
			if ((signature.byteAt(cursor) & 0x40) != 0x40) {
				failureSignatureVerification.add("Erstes Halbbyte von EM* ist ungleich 4 (Bytelänge Berechtigung M <= 106)!");
				return null;
			}			
			else {

				// Scans over the padding to the byte whose low nibble is 0xA, recording padding
				// errors but continuing. Example: a marker at 5 in a 128-byte block gives data
				// from 6 with length 128-1-5-20-1 = 101, ending just before the 20-byte hash.
				while ((signature.byteAt(cursor) & 0x0F) != 0x0A && cursor + 1  < signature.length()) {
					if (	(signature.byteAt(cursor+0) & 0x0B) != 0x0B ||
							(signature.byteAt(cursor+1) & 0xB0) != 0xB0)
						failureSignatureVerification.add("EM* nicht mit Halbbytes 'B' aufgefüllt (Bytelänge Berechtigung M <= 106)!");					
					cursor++;
				}
							
				if (signature.byteAt(signature.length() - 1) != (byte)0xBC)
					failureSignatureVerification.add("Letztes Byte von EM* ist ungleich 'BC' (Bytelänge Berechtigung M <= 106)!");
				else											
					return new Bytes(signature, cursor + 1, signature.length() - 1 - cursor - 20 - 1);				
			}			
		}
			
		else {
			if (signature.byteAt(0) != 0x6A)
				failureSignatureVerification.add("Erstes Byte von EM* ist ungleich '6A' (Bytelänge Berechtigung M > 106)!");			
			else if (signature.byteAt(signature.length() - 1) != (byte)0xBC)
				failureSignatureVerification.add("Letztes Byte von EM* ist ungleich 'BC' (Bytelänge Berechtigung M > 106)!");			
			else {				
				// Bytes 1 to 106 of the block, followed by the remainder.
				Bytes part1 = new Bytes(signature, 1, 106);
				return new Bytes(part1, stbRemainder);									
			}
		}
		
		return null;
	}

	/**
	 * Tests only the prefix; the length guards keep byteAt inside short inputs.
	 */
	public static boolean isKaBarcode(Bytes nmBytes) {
		// beginnt mit EF 82 (TLV-Container) oder mit 9E 81 80 (Signatur-TLV)
		return (nmBytes.length() >= 2 && nmBytes.byteAt(0) == (byte)0xEF && nmBytes.byteAt(1) == (byte)0x82) ||
			(nmBytes.length() >= 3 && nmBytes.byteAt(0) == (byte)0x9E && nmBytes.byteAt(1) == (byte)0x81 && nmBytes.byteAt(2) == (byte)0x80);
	}
	
	public ArrayList<String> getFailureSignatureVerification() {
		return failureSignatureVerification;
	}
	
	public Bytes[] getBerBytes() {
		return berBytes;
	}
}
