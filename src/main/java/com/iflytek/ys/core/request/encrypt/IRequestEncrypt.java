/*
 * Contract for encoding request bodies and decoding responses. Implementations may key both steps
 * on a time stamp set beforehand.
 */
package com.iflytek.ys.core.request.encrypt;

public interface IRequestEncrypt {

	public void setTimeStamp(long timeStamp);

	public byte[] encrypt(byte[] postData) throws Exception;

	public byte[] decrypt(byte[] clearData) throws Exception;

}
