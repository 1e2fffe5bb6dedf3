package com.garlatec.vdv.ka;

import com.garlatec.datatypes.Bytes;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;

/**
 * A self-made VDV-KA key set: Root-CA 3 (1984 bit) signs the Sub-CA certificate (1536 bit), which
 * signs the SAM key (1024 bit), which signs the entitlements. ISO 9796-2 scheme 1, SHA-1, raw RSA.
 * All data as hex strings.
 */
public class KaTestKeys {

	public static final String CAR = "4445564456170124";	// DE-VDV-17-01-24

	final RSAPrivateKey root = key(1984), subCa = key(1536), sam = key(1024);
	final String samCertificate = sign(subCa, "6A", "03" + CAR + "00".repeat(30) + hex(sam.getModulus(), 128) + "000100", "01");

	/** Points KaCertificateFactory at this key set. */
	public void load() throws Exception {
		String rootCert = tlv("7F21", tlv("5F4E", "07" + "00".repeat(40) + hex(root.getModulus(), 248) + "00010001"));
		String subModulus = hex(subCa.getModulus(), 192);
		String subCert = tlv("7F21", tlv("5F37", sign(root, "6A", "03" + "00".repeat(8) + "00000000" + CAR + "00".repeat(18) + subModulus.substring(0, 374), subModulus.substring(374) + "00010001"))
				+ tlv("5F38", subModulus.substring(374) + "00010001"));
		KaCertificateFactory.load(new ByteArrayInputStream(("root.3=" + rootCert + "\nDE-VDV-17-01-24=" + subCert).getBytes()));
	}

	/** Barcode of one entitlement m; up to 106 bytes it is recovered from the signature alone. */
	public String barcode(String m, String car) {
		int n = m.length() / 2;
		String remainder = n > 106 ? m.substring(212) : "";
		String header = n > 106 ? "6A" : n == 106 ? "4A" : "4B" + "BB".repeat(105 - n) + "BA";
		return tlv("9E", sign(sam, header, m.substring(0, m.length() - remainder.length()), remainder)) + tlv("9A", remainder)
				+ tlv("7F21", tlv("5F37", samCertificate) + tlv("5F38", "01")) + tlv("42", car);
	}

	/** Raw RSA over header | m1 | SHA-1(m1 | m2) | BC. */
	static String sign(RSAPrivateKey key, String header, String m1, String m2) {
		String em = header + m1 + new Bytes(m1 + m2).getHashSHA1().toString().replace(" ", "") + "BC";
		return hex(new BigInteger(em, 16).modPow(key.getPrivateExponent(), key.getModulus()), (key.getModulus().bitLength() + 7) / 8);
	}

	static String tlv(String tag, String value) {
		int n = value.length() / 2;
		return tag + String.format(n < 128 ? "%02X" : n < 256 ? "81%02X" : "82%04X", n) + value;
	}

	static String hex(BigInteger v, int bytes) {
		String s = v.toString(16);
		return "0".repeat(bytes * 2 - s.length()) + s;
	}

	static RSAPrivateKey key(int bits) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");	// Conscrypt, once Robolectric installed it, rounds 1984 bits down
			g.initialize(bits);
			return (RSAPrivateKey) g.generateKeyPair().getPrivate();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
