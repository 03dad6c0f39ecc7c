/*
 * First-in, first-out queue of byte chunks with an optional cap on the item count; each list
 * operation synchronizes on the list. Callers add at the tail, peek at or remove the head, and can
 * total the byte lengths or join all chunks into one array.
 */
package com.iflytek.streamplayer.player.streamplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DataBufferQueue {

	//**********************************************************************************************//

	private int mMaxDataSize = -1;
	private ArrayList<DataItem> mDataList = new ArrayList<DataItem>(10);

	//**********************************************************************************************//

	public boolean addDataItem(DataItem item) {

        // When the cap is reached, the item is not stored and false is returned, so the caller
        // still holds the chunk.
        if (isFull()) {
            return false;
        }

		synchronized (mDataList) {
			return mDataList.add(item);
		}
	}
	
	/**
	 * 获取队列中数据量
	 * @return
	 */
	public int getDataLength() {

		synchronized (mDataList) {
			
			int length = 0;
			int size = mDataList.size();
			
			for (int i = 0; i < size; i++) {
				
				try {
					
					DataItem item = mDataList.get(i);
					
					if (item != null) {
						length += item.getLength();
					}
				} catch (IndexOutOfBoundsException e) {
					break;
				}
			}
			
			return length;
		}
	}

	/**
	 * Peeks at the head under the lock.
	 */
	public DataItem getDataItem() {

		synchronized (mDataList) {
			if ( mDataList.size() > 0 ) {
				return mDataList.get(0);
			}
		}

		return null;
	}

	public DataItem getAndRemoveDataItem() {

		try {

			synchronized (mDataList) {
				if (mDataList.size() > 0) {
					return mDataList.remove(0);
				}
			}
		} catch (Exception e) {

		}

		return null;
	}

	public void clear() {

		synchronized (mDataList) {
			mDataList.clear();
		}

		System.gc();
	}

	public int size() {

		synchronized (mDataList) {
			return mDataList.size();
		}
	}

	public boolean isEmpty() {

		synchronized (mDataList) {
			return mDataList.isEmpty();
		}
	}

	public boolean isFull() {

		int size = size();

		// A negative cap, the default -1, means unbounded; with a cap of 10, adding fails once 10
		// items are queued. The cap counts items, not bytes.
		boolean ret = mMaxDataSize >= 0 && size >= mMaxDataSize;

		return ret;
	}

	public void setMaxSize(int size) {

		mMaxDataSize = size;
	}

	public  byte[] getAllData() throws IOException {

		synchronized (mDataList) {

			int size = mDataList.size();

			// Returns null rather than an empty array for an empty queue; otherwise it joins each
			// item's whole backing array in order.
			if (size <= 0) {
				return null;
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			for (int i = 0; i < size; ++i) {

				DataItem item = mDataList.get(i);

				if (item != null) {

					os.write(item.getData());
				}
			}

			byte[] ret = os.toByteArray();
			os.close();

			return ret;
		}
	}
}
