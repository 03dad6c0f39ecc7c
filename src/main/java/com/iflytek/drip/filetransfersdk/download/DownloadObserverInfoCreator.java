/*
 * Parcelable creator that rebuilds a DownloadObserverInfo through its Parcel constructor and
 * allocates typed arrays when unparcelling.
 */
package com.iflytek.drip.filetransfersdk.download;

import android.os.Parcel;
import android.os.Parcelable;

final class DownloadObserverInfoCreator implements Parcelable.Creator<DownloadObserverInfo> {
	
	public DownloadObserverInfo[] newArray(int size) {
		return new DownloadObserverInfo[size];
	}
	
	public DownloadObserverInfo createFromParcel(Parcel parcel) {
		return new DownloadObserverInfo(parcel);
	}
	
}
