/*
 * Encrypts and decrypts with single DES, building a new Cipher on every call, so the methods share
 * no state and need no locking. Each rejects a null or empty key with null before use, logs any of
 * the listed checked and state exceptions and then returns null, while exceptions outside that
 * list reach the caller.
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

public class DESUtils {
	/**
	 * TAG
	 */
	private static final String TAG = "DESUtils";

	/**
	 * DES 对称加密
	 */
	private static final String Algorithm = "DES/ECB/PKCS7Padding";
	
	/**
	 * DES 加密
	 * @param data 加密的数据
	 * @param key  密钥
	 * @return
	 */
	public static byte[] desEncrypt(byte[] data, byte[] key) {
		// The key check comes first because SecretKeySpec throws IllegalArgumentException for a
		// null or empty key array.
		if(null == key || key.length == 0){
			Logging.d(TAG, "Encrypt key is empty");
			return null;
		}
		SecretKey k = new SecretKeySpec(key, Algorithm);
        Cipher cipher;
        // Stays null unless doFinal completes, so every caught failure falls through to return
        // null.
        byte[] result = null;
		try {
			cipher = Cipher.getInstance(Algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, k);
	        result = cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			Logging.e(TAG, "", e);
		} catch (NoSuchPaddingException e) {
			Logging.e(TAG, "", e);
		} catch (InvalidKeyException e) {
			Logging.e(TAG, "", e);
		} catch (IllegalBlockSizeException e) {
			Logging.e(TAG, "", e);
		} catch (BadPaddingException e) {
			Logging.e(TAG, "", e);
		} catch (IllegalStateException e) {
			Logging.e(TAG, "", e);
		}
		return result;
	}
	
	/**
	 * DES 解密
	 * @param data 待解密的数据
	 * @param key  密钥
	 * @return
	 */
	public static byte[] desDecrypt(byte[] data, byte[] key) {
		// Same guard as desEncrypt: no key means no attempt and a null result.
		if(null == key || key.length == 0){
			Logging.d(TAG, "Decrypt key is empty");
			return null;
		}
		SecretKey k = new SecretKeySpec(key, Algorithm);
        Cipher cipher;
        byte[] result = null;
		try {
			// In decrypt mode, input whose padding does not check out raises BadPaddingException,
			// which is logged and turned into null.
			cipher = Cipher.getInstance(Algorithm);
			cipher.init(Cipher.DECRYPT_MODE, k);
	        result = cipher.doFinal(data);
		} catch (NoSuchAlgorithmException e) {
			Logging.e(TAG, "", e);
		} catch (NoSuchPaddingException e) {
			Logging.e(TAG, "", e);
		} catch (InvalidKeyException e) {
			Logging.e(TAG, "", e);
		} catch (IllegalBlockSizeException e) {
			Logging.e(TAG, "", e);
		} catch (BadPaddingException e) {
			Logging.e(TAG, "", e);
		} catch (IllegalStateException e) {
			Logging.e(TAG, "", e);
		}
		return result;
	}
   
}
