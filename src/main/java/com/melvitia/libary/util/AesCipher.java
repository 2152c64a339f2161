package com.melvitia.libary.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text cipher shared with the server: AES/ECB/PKCS5Padding keyed by the MD5 of the key
 * text, ciphertext as Base64 text (no line breaks).
 */
public class AesCipher {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/** The key used by {@code new AesCipher()}: the user's token, or the app key when logged out. */
	public static String key;

	private final SecretKeySpec keySpec;

	public AesCipher() {
		this(key);
	}

	public AesCipher(String key) {
		if (key == null) {
			throw new IllegalStateException("no AES key set");
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			keySpec = new SecretKeySpec(md5, "AES");
		} catch (java.io.UnsupportedEncodingException | java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
	}
}
