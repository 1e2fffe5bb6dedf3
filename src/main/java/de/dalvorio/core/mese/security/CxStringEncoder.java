/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. encrypt and decrypt both
 * pass through run, which reads the key from the properties DAO and creates and stores it when it
 * is absent, so whichever call comes first makes the key.
 */
package de.dalvorio.core.mese.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * AES with a key made once per installation and kept in the properties; an encrypted text is the
 * Base64 of the IV followed by the cipher text.
 */
public class CxStringEncoder implements ICxStringEncoder {

	private static final String KEY_PROPERTY = "cx_key";

	private final IMQuestPropertiesDAO dao;

	public CxStringEncoder(IMQuestPropertiesDAO dao) {
		this.dao = dao;
	}

	@Override
	public String encrypt(String plain) {
		// A fresh random IV on every call, so the same text encrypts differently each time.
		byte[] iv = random();
		byte[] data = run(Cipher.ENCRYPT_MODE, iv, plain.getBytes(StandardCharsets.UTF_8));
		// Layout is IV (16 bytes) then cipher text. For example, "abc" pads to one 16-byte block,
		// giving 32 bytes and 44 Base64 characters.
		byte[] out = Arrays.copyOf(iv, iv.length + data.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	@Override
	public String decrypt(String encrypted) {
		byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
		// The first 16 bytes are the IV and the rest is the cipher text, the layout encrypt
		// writes.
		byte[] data = run(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16), Arrays.copyOfRange(in, 16, in.length));
		return new String(data, StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] iv, byte[] data) {
		String key = dao.getUTF(KEY_PROPERTY, true, false);
		if (key == null) {
			// A new key is 16 random bytes, so AES-128, stored Base64-encoded.
			key = Base64.encodeToString(random(), Base64.NO_WRAP);
			dao.setUTF(KEY_PROPERTY, key, true);
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			// Checked crypto failures, such as a padding error on text encrypted under another
			// key, surface as unchecked exceptions.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] random() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}
}
