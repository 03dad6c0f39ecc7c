/*
 * Owns its own copy of a byte chunk plus a progress value. Constructors clamp the requested size
 * to the source array before copying.
 */
package com.iflytek.streamplayer.player.streamplayer;

public class DataItem {

	//*****************************************************************************//

	private byte[] mData = null;

	private int mLength = 0;

	private long mProgress = 0;

	//*****************************************************************************//

	public DataItem(byte[] data) {

		fillData(data, 0, data.length);
	}

	public DataItem(byte[] data, int size) {

		// Example: a 100-byte array with size 150 copies only 100 bytes.
		fillData(data, 0, size > data.length ? data.length : size);
	}
	
	public DataItem(byte[] data, int begin, int size) {

		// With begin 80 and size 50 on a 100-byte array, the copy is clamped to 20 bytes.
		fillData(data, begin, (begin + size) > data.length ? (data.length - begin) : size);
	}

	//*****************************************************************************//
	
	public byte[] getData() {
		return mData;
	}

	public int getLength() {
		return mLength;
	}
	
	public int getCapacity() {
		return mData == null ? 0 : mData.length;
	}

	//*****************************************************************************//
	
	public void fillData(byte[] data, int begin, int length) {
		
		try {
			if (data == null) {
				throw new StreamBufferException("buffer cannot be null");
			} else {
				mData = new byte[length];
				System.arraycopy(data, begin, mData, 0, length);
				mLength = length;
			}
		} catch (OutOfMemoryError e) {

		}
	}
	
	/**
	 * Overwrites the start of the existing buffer without reallocating, and only when both that
	 * buffer and the source hold at least size bytes. On success the length becomes size and the
	 * capacity is unchanged.
	 */
	public boolean copyData(byte[] data, int size) {
		
		boolean ret = (mData != null && mData.length >= size);
		
		if ( ret ) {
		    if ( ret = (data.length >= size) ) {
				System.arraycopy(data, 0, mData, 0, size);
				mLength = size;
			}
		}
		
		return ret;
	}

	public void setProgress(long progress) {
		mProgress = progress;
	}

	public long getProgress() {
		return mProgress;
	}
}
