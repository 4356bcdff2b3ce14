package com.example.ytds_yiti.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	/**
	 * @return the SHA-1 digest of the UTF-8 bytes of s, as lowercase hex
	 */
	public static String SHA1(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(
					s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
