/*
 * Provides DES encryption of byte arrays and files, with a key derived from a caller-supplied
 * string. One shared instance is cached per key string: getInstance rebuilds it whenever a
 * different string is passed. The static helpers go through getInstance before calling the private
 * cipher methods. Crypto failures are rethrown wrapped in RuntimeException.
 */
package com.dordero.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;

public class DESUtil {
	private static DESUtil desUtil;
	private static String desKeyRule;
	private Key key;

	/**
	 * k must not be null once an instance exists, since equals is called on it. The method is
	 * synchronized so the instance and desKeyRule change together.
	 */
	public synchronized static DESUtil getInstance(String k) {
		if (desUtil == null || !k.equals(desKeyRule)) {
			desUtil = new DESUtil(k);
			desKeyRule = k;
		}
		return desUtil;
	}

	private DESUtil(String keyRule) {
		setKey(keyRule); // 生成密匙
	}

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	/**
	 * Seeds a SecureRandom with the string's bytes in the platform default charset and lets a DES
	 * KeyGenerator draw the key from it. The resulting key depends on how the SecureRandom
	 * provider uses that seed.
	 */
	private void setKey(String strKey) {
		try {

			KeyGenerator _generator = KeyGenerator.getInstance("DES");

			_generator.init(new SecureRandom(strKey.getBytes()));

			this.key = _generator.generateKey();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String encryptStr(String strMing) {

		return "";

	}

	private String decryptStr(String strMi) {

		return "";
	}

	/**
	 * Encrypts the whole array in one doFinal call, using the provider's default mode and padding
	 * for "DES".
	 */
	private byte[] encryptByte(byte[] byteS) {

		byte[] byteFina = null;

		Cipher cipher;

		try {
			cipher = Cipher.getInstance("DES");

			cipher.init(Cipher.ENCRYPT_MODE, key);

			byteFina = cipher.doFinal(byteS);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return byteFina;

	}

	/**
	 * Reverses encryptByte. The input must be ciphertext made with the same key, or doFinal fails
	 * and a RuntimeException follows.
	 */
	private byte[] decryptByte(byte[] byteD) {

		Cipher cipher;

		byte[] byteFina = null;

		try {
			cipher = Cipher.getInstance("DES");

			cipher.init(Cipher.DECRYPT_MODE, key);

			byteFina = cipher.doFinal(byteD);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return byteFina;

	}

	/**
	 * Streams plaintext through a CipherInputStream into destFile 1024 bytes at a time; the cipher
	 * stream adds the final padded block when the input ends.
	 */
	private void encryptFile(File file, File destFile) {
		InputStream is = null;
		OutputStream out = null;
		CipherInputStream cis = null;
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			is = new FileInputStream(file);
			out = new FileOutputStream(destFile);
			cis = new CipherInputStream(is, cipher);
			byte[] buffer = new byte[1024];
			int r;
			while ((r = cis.read(buffer)) > 0) {
				out.write(buffer, 0, r);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				cis.close();
				is.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Streams ciphertext from file through a CipherOutputStream into dest.
	 */
	private void decryptFile(File file, File dest) {
		InputStream is = null;
		OutputStream out = null;
		CipherOutputStream cos = null;
		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			is = new FileInputStream(file);
			out = new FileOutputStream(dest);
			cos = new CipherOutputStream(out, cipher);
			byte[] buffer = new byte[1024];
			int r;
			while ((r = is.read(buffer)) >= 0) {
				cos.write(buffer, 0, r);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// cos is closed before out because closing it runs the cipher's final step and
				// writes the last block; closing out first would lose that block.
				cos.close();
				out.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getDecodeStr(String keyRule, String encrypt) {
		DESUtil util = DESUtil.getInstance(keyRule);
		return util.decryptStr(encrypt);

	}

	public static String getEncodeStr(String keyRule, String decrypt) {
		DESUtil util = DESUtil.getInstance(keyRule);
		return util.encryptStr(decrypt);
	}

	/**
	 * Decrypts miFile into mingFile using the key for keyRule.
	 */
	public static void getDecodeFile(String keyRule, File miFile, File mingFile) {

		DESUtil util = DESUtil.getInstance(keyRule);
		util.decryptFile(miFile, mingFile);

	}

	public static void getEncodeFile(String keyRule, File mingFile, File miFile) {

		DESUtil util = DESUtil.getInstance(keyRule);
		util.encryptFile(mingFile, miFile);
	}

	public static void main(String args[]) throws Exception {
		String keyRule = "kk";

		String str = "mm6DlWB9DJKxXeS5Xlh4TQ==";
		System.out.println(getDecodeStr(keyRule, str));

	}

}
