/*
 * Upload variant of the shared observer info. It adds no fields, so each constructor hands
 * straight to the parent. Parcels carry only what the parent writes, and UploadObserverInfoCreator
 * rebuilds them.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.drip.filetransfersdk.download.CommonObserverInfo;

/** What the observers of an upload see of it. */
public class UploadObserverInfo extends CommonObserverInfo<UploadInfo> {

    public UploadObserverInfo() {
    }

    public UploadObserverInfo(Parcel in) {
        super(in);
    }

    public UploadObserverInfo(UploadInfo uploadInfo) {
        super(uploadInfo);
    }

    public UploadObserverInfo(UploadObserverInfo info) {
        super(info);
    }

    /**
     * Adds nothing to the parcel beyond the parent's data.
     */
    @Override
    protected void writeExtraToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<UploadObserverInfo> CREATOR = new UploadObserverInfoCreator();
}
