/*
 * Encrypts and decrypts with triple DES using one of ten 24-byte keys picked by index. A single
 * Cipher, created once in the static initializer, serves both methods, which are synchronized
 * because init followed by doFinal on a shared Cipher must not interleave between threads. Crypto
 * failures are logged or printed and the method returns null.
 */
package com.iflytek.ys.core.util.alc;

import com.iflytek.ys.core.util.log.Logging;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DES3Utils {
	static Cipher cipher = null;
	final static String Algorithm = "DESede/ECB /PKCS5Padding";
	/**
	 * TAG
	 */
	private static final String TAG = "DES3Utils";
	static {
		try {
			cipher = Cipher.getInstance(Algorithm);
		} catch (NoSuchAlgorithmException e) {
			Logging.d(TAG, "static initializer(), error happened", e);
		} catch (NoSuchPaddingException e) {
			Logging.d(TAG, "static initializer(), error happened", e);
		}
	}

	// 密钥表：10组24字节的3DES密钥（占位值，需替换为实际密钥）
	private static byte[][] KEY = new byte[10][24];

	/**
	 * 根据keyIndex使用不同的key进行加密
	 * 
	 * @param origData
	 *            待加密数据
	 * @param keyIndex
	 *            密钥Index
	 * @return 加密后数据， 加密失败返回null
	 */
	public static synchronized byte[] encrypt(byte[] origData, int keyIndex) {
		// The key is looked up outside any try, so an index outside 0 to 9 throws
		// ArrayIndexOutOfBoundsException to the caller.
		SecretKey k = new SecretKeySpec(KEY[keyIndex], Algorithm);
		try {
			cipher.init(Cipher.ENCRYPT_MODE, k);
		} catch (InvalidKeyException e) {
			Logging.d(TAG, "encrypt(), error happened", e);
		}

		try {
			byte[] encryptData = cipher.doFinal(origData);
			return encryptData;
		} catch (IllegalBlockSizeException e) {
			Logging.d(TAG, "encrypt(), error happened", e);
		} catch (BadPaddingException e) {
			Logging.d(TAG, "encrypt(), error happened", e);
		}

		return null;
	}

	/**
	 * 根据index使用不同的key进行解密
	 * 
	 * @param data
	 *            待解密数据
	 * @param index
	 *            密钥索引
	 * @return 解密后数据， 解密失败返回null
	 */
	public static synchronized byte[] decrypt(byte[] data, int index) {
		byte[] rData = null;
		try {
			// Here the lookup sits inside the catch-all, so a bad index, like any other failure,
			// yields null.
			SecretKey key = new SecretKeySpec(KEY[index], Algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key);
			rData = cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rData;
	}
}
