/*
 * Extends the shared transfer snapshot with a download's saved file path and MIME type, carrying
 * both through every construction path and through the Parcel.
 */
package com.iflytek.drip.filetransfersdk.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.drip.filetransfersdk.download.impl.DownloadInfo;

public class DownloadObserverInfo extends CommonObserverInfo<DownloadInfo> {

    // 文件保存路径
    private String mFilePath;

    // ContentType
    private String mMimeType;

    public DownloadObserverInfo() {
        super();
    }

    public DownloadObserverInfo(Parcel in) {
        // super(in) must run first because the two extra strings sit after the shared fields, in
        // the order writeExtraToParcel writes them.
        super(in);
        mFilePath = in.readString();
        mMimeType = in.readString();
    }

    public DownloadObserverInfo(DownloadInfo downloadInfo) {
        super(downloadInfo);
        this.mFilePath = downloadInfo.getFilePath();
        this.mMimeType = downloadInfo.getMimeType();
    }

    public DownloadObserverInfo(DownloadObserverInfo downloadObserverInfo) {
        super(downloadObserverInfo);
        this.mFilePath = downloadObserverInfo.getFilePath();
        this.mMimeType = downloadObserverInfo.getMimeType();
    }

    //文件保存路径
    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    //文件内容类型
    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public String getMimeType() {
        return mMimeType;
    }

    @Override
    protected void writeExtraToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: file path, then MIME type.
        dest.writeString(mFilePath);
        dest.writeString(mMimeType);

    }

    /**
     * Android unparcelling looks up this static CREATOR field by name to rebuild instances.
     */
    public static final Parcelable.Creator<DownloadObserverInfo> CREATOR = new DownloadObserverInfoCreator();


}
