/*
 * A Parcelable creator that rebuilds UploadObserverInfo from a Parcel through its Parcel
 * constructor and allocates typed arrays of the requested size.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.os.Parcel;
import android.os.Parcelable;

final class UploadObserverInfoCreator implements Parcelable.Creator<UploadObserverInfo> {
    @Override
    public UploadObserverInfo createFromParcel(Parcel parcel) {
        return new UploadObserverInfo(parcel);
    }

    @Override
    public UploadObserverInfo[] newArray(int size) {
        return new UploadObserverInfo[size];
    }
}
