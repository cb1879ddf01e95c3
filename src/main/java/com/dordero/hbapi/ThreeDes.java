package com.dordero.hbapi;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES of the HB requests and responses: DESede/ECB/PKCS5Padding, key = the first 24 bytes of the
 * key string in UTF-8, text in UTF-8, cipher text in standard Base64.
 */
public class ThreeDes {

	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	private static SecretKeySpec makeKey(String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		// Only bytes 0..23 are used, and longer keys are cut. A key under 24 UTF-8 bytes makes
		// SecretKeySpec throw IllegalArgumentException.
		return new SecretKeySpec(keyBytes, 0, 24, "DESede");
	}

	public static String desEncrypt(String plain, String key) throws Exception {
		// Each call gets its own Cipher, because a Cipher object holds state and is not
		// thread-safe.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
		byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(out);
	}

	public static String desDecrypt(String cipherText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
		// trim removes surrounding whitespace, such as a trailing newline, which the strict Base64
		// decoder would reject.
		byte[] out = cipher.doFinal(Base64.getDecoder().decode(cipherText.trim()));
		return new String(out, "UTF-8");
	}
}
