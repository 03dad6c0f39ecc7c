/*
 * XORs the data's leading bytes in place with the key and returns that same array.
 */
package com.iflytek.ys.core.util.alc;

public class BitUtils {
	public static final byte[] encrypt(byte[] data, byte[] key) {
		if (key == null || key.length == 0 || key.length > data.length)
			return null;

		for (int i = 0; i < key.length; i++) {
			data[i] = (byte) (data[i]^key[i]);
		}
		return data;
	}
}
