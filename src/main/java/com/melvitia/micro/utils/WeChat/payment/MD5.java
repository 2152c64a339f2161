package com.melvitia.micro.utils.WeChat.payment;

import java.security.MessageDigest;

/**
 * MD5 for the WeChat Pay signature.
 */
public class MD5 {

	/** The lower-case hex MD5 of {@code data}; null if MD5 is unavailable. */
	public static String getMessageDigest(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
