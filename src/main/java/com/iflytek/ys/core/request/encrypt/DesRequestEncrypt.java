/*
 * Encrypts and decrypts bodies with DES under an eight-byte key. The last three bytes of the key
 * come from the formatted time stamp.
 */
package com.iflytek.ys.core.request.encrypt;

import com.iflytek.ys.core.util.alc.DESUtils;
import com.iflytek.ys.core.util.common.DateTimeUtils;

public class DesRequestEncrypt implements IRequestEncrypt {

	private String mTimeStamp;
	/**
	 * This key is set only by encrypt, so decrypt uses the key from the latest encrypt, not from
	 * the latest setTimeStamp. If decrypt runs before any encrypt, it is given null.
	 */
	private byte[] mKey;

	@Override
	public void setTimeStamp(long timeStamp) {
		mTimeStamp = DateTimeUtils.fmtDateToStr(timeStamp, "yyyyMMddHHmmss");
	}

	@Override
	public byte[] encrypt(byte[] clearData) throws Exception {
		mKey = getKey(mTimeStamp);
		return DESUtils.desEncrypt(clearData, mKey);
	}

	@Override
	public byte[] decrypt(byte[] encryptData) throws Exception {
		return DESUtils.desDecrypt(encryptData, mKey);
	}

	// fixed five-byte prefix followed by the last three characters of the time stamp
	private byte[] getKey(String mTimeStamp) {
		byte[] key = { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
				(byte) 0x00, 0x00, 0x00, 0x00 };
		// Each char is cast to a byte, so a stamp ending in "905" puts 0x39, 0x30 and 0x35 at
		// positions 5 to 7.
		key[5] = (byte) mTimeStamp.charAt(mTimeStamp.length() - 3);
		key[6] = (byte) mTimeStamp.charAt(mTimeStamp.length() - 2);
		key[7] = (byte) mTimeStamp.charAt(mTimeStamp.length() - 1);
		return key;
	}

}
