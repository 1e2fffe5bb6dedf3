package com.garlatec.vdv.ka;

import com.garlatec.datatypes.Bytes;
import com.garlatec.vdv.ka.dataelements.KaCvCertificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Root-CA and Sub-CA certificates from vdv-ka-certificates.properties on the class path (the form is
 * described in that file). Sub-CA certificates are keyed by the hex string of their CAR, as Bytes has
 * no hashCode.
 */
public class KaCertificateFactory {

	private static final Map<String, String> certificates = new HashMap<String, String>();

	static {
		try (InputStream in = KaCertificateFactory.class.getResourceAsStream("/vdv-ka-certificates.properties")) {
			load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the loaded certificates with those of the given properties stream.
	 */
	public static void load(InputStream in) throws IOException {
		Properties properties = new Properties();
		properties.load(in);
		certificates.clear();
		for (String name : properties.stringPropertyNames())
			certificates.put(name.startsWith("root.") ? name : KaCvCertificate.getCarBytesFromKeyName(name).toString(), properties.getProperty(name));
	}

	public static PublicKey getPublicKeyRootCa(int rootCaNumber) {
		String hex = certificates.get("root." + rootCaNumber);
		return hex == null ? null : new KaCvCertificate(new Bytes(hex)).getPublicKey();
	}

	public static KaCvCertificate getKaCvCertificate(Bytes car) {
		String hex = certificates.get(car.toString());
		return hex == null ? null : new KaCvCertificate(new Bytes(hex));
	}
}
