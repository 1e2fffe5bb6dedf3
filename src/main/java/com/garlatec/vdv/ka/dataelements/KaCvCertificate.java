/*
 * Parses a card-verifiable certificate given as TLV bytes into its CPI, CAR, CHR, CHA, EOV and OID
 * fields and an RSA public key, then renders them as text or CSV. The constructor does all the
 * parsing: a 0x5F4E body is sliced at fixed offsets chosen by its first byte, while a
 * 0x5F37/0x5F38 pair is first decrypted with a root CA key from KaCertificateFactory and then
 * sliced with offsets shifted by one. Fields that cannot be read stay null, and key-building
 * exceptions are printed rather than thrown, so callers must expect null getters. The private CHR
 * readers feed toString and getCsvLine.
 */
package com.garlatec.vdv.ka.dataelements;

import android.text.TextUtils;

import com.garlatec.datatypes.Bytes;
import com.garlatec.datatypes.TlvStructure;
import com.garlatec.util.StringTools;
import com.garlatec.vdv.ka.KaCertificateFactory;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;

public class KaCvCertificate {

	private static final String NAME = "CV-Zertifikat";
	
	private Bytes cvCertificateBytes;
	/**
	 * Holds either the raw 0x5F4E value or the RSA-decrypted 0x5F37 value, depending on which
	 * structure was found.
	 */
	private Bytes cvCertDataBytes;
	
	private Bytes cpiBytes;
	private Bytes carBytes;
	private Bytes chrBytes;
	private Bytes chaBytes;
	private Bytes eovBytes;
	private Bytes oidBytes;	
	private PublicKey publicKey;
	/**
	 * Stays null when the root has neither a 0x5F4E nor a complete 0x5F37/0x5F38 pair.
	 */
	private String type;
	
	public KaCvCertificate(Bytes cvCertificateBytes) {

		TlvStructure root = new TlvStructure(cvCertificateBytes, 0);

		this.cvCertificateBytes = cvCertificateBytes;

		TlvStructure dataStructure = root.getSubStructure(0x5F4E);
		if (dataStructure != null) {
			type = "PKCS#1_v1.5 (Signatur im Anhang)";
			
			cvCertDataBytes = dataStructure.getValueBytes();
			
			// Only CPI values 0x03 and 0x07 are sliced; any other first byte leaves every field
			// and the key null.
			if ((cvCertDataBytes != null) && ((cvCertDataBytes.byteAt(0) == 0x03) || (cvCertDataBytes.byteAt(0) == 0x07))) {
				
				// Fixed layout: CPI 1 byte, CAR 8 at 1, CHR 12 at 9, CHA 7 at 21, EOV 4 at 28, OID
				// 9 at 32, so key material starts at offset 41.
				cpiBytes = new Bytes(cvCertDataBytes, 0, 1);
				carBytes = new Bytes(cvCertDataBytes, 1, 8);
				chrBytes = new Bytes(cvCertDataBytes, 9, 12);
				chaBytes = new Bytes(cvCertDataBytes, 21, 7);
				eovBytes = new Bytes(cvCertDataBytes, 28, 4);
				oidBytes = new Bytes(cvCertDataBytes, 32, 9);
	
				// Länge des Public Keys ist per CPI definiert
				if (cvCertDataBytes.byteAt(0) == 0x03) {
					try {
						// Modulus 192 bytes at 41, exponent 4 bytes at 41 + 192 = 233, so the data
						// must be at least 237 bytes long.
						Bytes modulusBytes = new Bytes(cvCertDataBytes, 41, 192);
						Bytes exponentBytes = new Bytes(cvCertDataBytes, 233, 4);
		
						RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulusBytes.toBigInteger(),
								exponentBytes.toBigInteger());
						publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (cvCertDataBytes.byteAt(0) == 0x07) {
					try {
						// Modulus 248 bytes at 41, exponent at 41 + 248 = 289, so the data needs
						// at least 293 bytes.
						Bytes modulusBytes = new Bytes(cvCertDataBytes, 41, 248);
						Bytes exponentBytes = new Bytes(cvCertDataBytes, 289, 4);
		
						RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulusBytes.toBigInteger(),
								exponentBytes.toBigInteger());
						publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Zertifikat mit Message Recovery?
		dataStructure = root.getSubStructure(0x5F37);
		// Both tags must be present; with only one of them the 0x5F4E result, if any, is kept.
		TlvStructure suffixStructure = root.getSubStructure(0x5F38);
		if ((dataStructure != null) && (suffixStructure != null)) {

			type = "ISO/IEC 9796-2 Schema 1 (Signatur mit Message Recovery)";

			Bytes encryptedBytes = dataStructure.getValueBytes();
			Bytes suffixBytes = suffixStructure.getValueBytes();

			// Entschlüssle Daten mit dem Public-Key der Root-CA, um das Zertifikat in voller Länge zu extrahieren.
			// Zunächst Root-CA 3, dann Root-CA 2 versuchen
			PublicKey rootCaPublicKey = KaCertificateFactory.getPublicKeyRootCa(3);
			if (rootCaPublicKey != null)
				cvCertDataBytes = encryptedBytes.decryptRSA(rootCaPublicKey);

			// Root CA 2 is tried when key 3 is missing or its output lacks the 6A…BC framing; if
			// key 2 is also missing, cvCertDataBytes keeps its earlier value.
			if ((rootCaPublicKey == null) || (!checkCertData(cvCertDataBytes))) {
				rootCaPublicKey = KaCertificateFactory.getPublicKeyRootCa(2);
				if (rootCaPublicKey != null)
					cvCertDataBytes = encryptedBytes.decryptRSA(rootCaPublicKey);
			}

			// Gate against a wrong decryption key: without valid framing all recovered fields
			// remain as set before.
			if (checkCertData(cvCertDataBytes)) {
				// Das entschlüsselte CV-Zertifikat beginnt mit 6A und endet mit BC.
				// Danach folgen CPI, CAR, CHR, CHA, EOV, OID und der erste Teil des Modulus.
				if (cvCertDataBytes.byteAt(1) == 0x03) {
					try {
						// Every offset is one higher than in the 0x5F4E layout because byte 0 is
						// the 0x6A header; OID here is 7 bytes, ending at 40.
						cpiBytes = new Bytes(cvCertDataBytes, 1, 1);
						carBytes = new Bytes(cvCertDataBytes, 2, 8);
						chrBytes = new Bytes(cvCertDataBytes, 10, 12);
						chaBytes = new Bytes(cvCertDataBytes, 22, 7);
						eovBytes = new Bytes(cvCertDataBytes, 29, 4);
						oidBytes = new Bytes(cvCertDataBytes, 33, 7);
	
						// Public Key zerlegen. Der Modulus ist 192 Bytes lang, der Rest steht im Suffix.
						Bytes modulusPart1 = new Bytes(cvCertDataBytes, 40, 187);
						Bytes modulusPart2 = new Bytes(suffixBytes, 0, 5);
	
						// 187 recovered bytes plus the first 5 suffix bytes give the full 192-byte
						// modulus; the exponent is the next 4 suffix bytes.
						Bytes modulus = new Bytes(modulusPart1, modulusPart2);
	
						Bytes publicExponent = new Bytes(suffixBytes, 5, 4);
	
						RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus.toBigInteger(),
								publicExponent.toBigInteger());
						publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private static boolean checkCertData(Bytes certData) {
		// (byte) 0xBC is -68 as a signed byte, the form a byte-typed trailer value compares equal
		// to.
		return ((certData != null) && (certData.byteAt(0) == 0x6A) && (certData.byteAt(certData.length() - 1)) == (byte) 0xBC);
	}
	
	private int getKaLevel() {
		// CHR positions 6 to 8 must read "VDV", positions 4 and 5 the region code, and position 9
		// selects the level.
		if ((chrBytes != null) && (chrBytes.length() == 12) && (chrBytes.byteAt(6) == 'V') && (chrBytes.byteAt(7) == 'D') && (chrBytes.byteAt(8) == 'V')) {
			// Without braces, an unmatched byte 9 for DE or LU falls through to the EU test, which
			// then fails, ending at Integer.MIN_VALUE.
			if (((chrBytes.byteAt(4) == 'D') && (chrBytes.byteAt(5) == 'E')) || ((chrBytes.byteAt(4) == 'L') && (chrBytes.byteAt(5) == 'U')))
				switch (chrBytes.byteAt(9)) {
				// Example: CHR with "DE" at 4, "VDV" at 6 and 0x15 at 9 yields level 2.
				case 0x11:
					return 3;
				case 0x13:
					return 1;
				case 0x15:
					return 2;
				case 0x17:
					return 0;
				case 0x19:
					return 2;
				}
			if ((chrBytes.byteAt(4) == 'E') && (chrBytes.byteAt(5) == 'U'))
				switch (chrBytes.byteAt(9)) {
				case 0x10:
					return 3;
				case 0x12:
					return 1;
				case 0x14:
					return 2;
				case 0x16:
					return 0;
				case 0x18:
					return 2;
				}
		}
		
		// Integer.MIN_VALUE marks an unknown level and is printed as such in toString and the CSV
		// line.
		return Integer.MIN_VALUE;
	}

	private String getCertificateHolder() {
		if ((chrBytes != null) && (chrBytes.length() == 12) && (chrBytes.byteAt(6) == 'V') && (chrBytes.byteAt(7) == 'D') && (chrBytes.byteAt(8) == 'V')) {
			if (((chrBytes.byteAt(4) == 'D') && (chrBytes.byteAt(5) == 'E')) || ((chrBytes.byteAt(4) == 'L') && (chrBytes.byteAt(5) == 'U')))
				switch (chrBytes.byteAt(10)) {
				case 1:
				case 2:
					return "CA-Nord-Ost";
				case 3:
				case 4:
					return "CA-West";
				case 5:
				case 6:
					return "CA-Süd";
				case 7:
				case 8:
					return "CA-Bundesweit";
				case 9:
					return "CA-Luxemburg";
				case 0x10:
					return "CA-Luxemburg";
				case 0x20:
				case 0x24:
					return "CA-Bundesweit";
				case 0x21:
				case 0x25:
					return "CA-West";
				case 0x22:
				case 0x26:
					return "CA-Süd";
				case 0x23:
				case 0x27:
					return "CA-Nord-Ost";
				}
			
			if ((chrBytes.byteAt(4) == 'E') && (chrBytes.byteAt(5) == 'U'))
				switch (chrBytes.byteAt(10)) {
				case 0x01:
				case 0x03:
					return "Root1";
				}
		}

		return "???";
	}

	/**
	 * Gibt das Jahr an, in dem der Schlüssel erzeugt wurde, gelesen aus dem letzten CHR-Byte (BCD).
	 * 
	 * @return das Jahr, oder 0 falls kein gültiges CHR vorliegt.
	 */
	private int getYearOfKeyGeneration() {
		if ((chrBytes != null) && (chrBytes.length() == 12)) {
			return (2000 + Bytes.GetIntFromBcdByte(chrBytes.byteAt(11)));
		}
		
		return 0;
	}
	
	public Bytes getCvCertificateBytes() {
		return cvCertificateBytes;
	}

	public Bytes getCvCertDataBytes() {
		return cvCertDataBytes;
	}
	
	public PublicKey getPublicKey() {
		return publicKey;
	}

	public Bytes getCarBytes() {
		return carBytes;
	}

	public static Bytes getCarBytesFromKeyName(String keyName) throws UnsupportedEncodingException
	{
		// ISO-8859-1 maps each char to one byte, so byte indexes match char indexes used by
		// subSequence below.
		byte[] keyNameBytes = keyName.getBytes("ISO-8859-1");
		
		StringBuilder hexCar = new StringBuilder();
		// Bytes 0, 1, 3, 4 and 5 become two hex digits each, 10 digits in all; chars 2 and 6 are
		// skipped.
		hexCar.append(StringTools.toHexString(keyNameBytes[0], 1));
		hexCar.append(StringTools.toHexString(keyNameBytes[1], 1));
		hexCar.append(StringTools.toHexString(keyNameBytes[3], 1));
		hexCar.append(StringTools.toHexString(keyNameBytes[4], 1));
		hexCar.append(StringTools.toHexString(keyNameBytes[5], 1));
		// Chars 7–8, 10–11 and 13–14 are appended verbatim and must already be hex digits,
		// bringing the string to 16 digits, i.e. 8 CAR bytes.
		hexCar.append(keyName.subSequence(7, 9));
		hexCar.append(keyName.subSequence(10, 12));
		hexCar.append(keyName.subSequence(13, 15));
		
		return new Bytes(hexCar.toString());
	}

	public Bytes getChrBytes() {
		return chrBytes;
	}

	public Bytes getChaBytes() {
		return chaBytes;
	}

	public Bytes getEovBytes() {
		return eovBytes;
	}

	public Bytes getOidBytes() {
		return oidBytes;
	}

	@Override
	public String toString() {
		return "CPI: " + ((cpiBytes == null) ? "null" : cpiBytes) + "\n" +
			   "CAR: " + ((carBytes == null) ? "null" : carBytes) + "\n" +
			   "CHR: " + ((chrBytes == null) ? "null" : chrBytes) + "\n" +
			   "CHA: " + ((chaBytes == null) ? "null" : chaBytes) + "\n" +
			   "EOV: " + ((eovBytes == null) ? "null" : eovBytes) + "\n" +
			   "OID: " + ((oidBytes == null) ? "null" : oidBytes) + "\n" +
			   "KA-Level: " + getKaLevel() + "\n" +
			   "Typ: " + type + "\n" +
			   "PubKey: " + ((publicKey == null) ? "null" : publicKey.toString()) + "\n";
	}

	public String getCsvLine() {
		ArrayList<String> result = new ArrayList<>();

		// Column order must stay in step with getCsvHeader: ten values, holder first and OID last.
		result.add(getCertificateHolder());
		result.add(Integer.toString(getKaLevel()));
		result.add(type);
		result.add(Integer.toString(getYearOfKeyGeneration()));
		result.add((cpiBytes == null) ? "null" : cpiBytes.toString());
		result.add((carBytes == null) ? "null" : carBytes.toString());
		result.add((chrBytes == null) ? "null" : chrBytes.toString());
		result.add((chaBytes == null) ? "null" : chaBytes.toString());
		result.add((eovBytes == null) ? "null" : eovBytes.toString());
		result.add((oidBytes == null) ? "null" : oidBytes.toString());

		return TextUtils.join(";", result);
	}

	public static String getCsvHeader() {
		return "CertificateHolder;Level;Typ;Jahr;CPI;CAR;CHR;CHA;EOV;OID";
	}
}
