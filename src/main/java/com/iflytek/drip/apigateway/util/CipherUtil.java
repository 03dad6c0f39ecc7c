/*
 * Byte-level helpers: DES encryption and decryption, and a repeating-key XOR; null data passes
 * through unchanged.
 */
package com.iflytek.drip.apigateway.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CipherUtil {

	private CipherUtil() {
	}

	public static byte[] encryptDes(byte[] data, byte[] key) {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decryptDes(byte[] data, byte[] key) {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	/**
	 * Both DES directions share this path. DESKeySpec needs a key of at least 8 bytes and uses the
	 * first 8. With PKCS5 padding the output is the data length rounded up to the next multiple of
	 * 8, so 13 bytes give 16. Any failure, such as a short key or bad padding on decrypt, becomes
	 * IllegalStateException.
	 */
	private static byte[] des(int mode, byte[] data, byte[] key) {
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException("DES failed", e);
		}
	}

	/** XORs data with the key repeated over it; applying it twice gives the data back. */
	public static byte[] xor(byte[] data, byte[] key) {
		// Null data, a null key or an empty key return the input array itself, not a copy.
		if (data == null || key == null || key.length == 0) {
			return data;
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// Uses key byte i mod key length: with a 3-byte key, data byte 4 uses key byte 1.
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return out;
	}
}
