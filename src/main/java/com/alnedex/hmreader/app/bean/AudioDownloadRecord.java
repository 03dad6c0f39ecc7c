/*
 * Records one downloaded item, with its outer id, title, subtitle, thumbnail path, type, last
 * download time and a visibility flag. The class is a Parcelable for passing between components,
 * and AudioDownloadRecordDao stores it in the AUDIO_DOWNLOAD_RECORD table. absoluteOuterThumb
 * builds a full thumbnail URL, and storageMedium decides which base URL it uses.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.app.UrlUtils;

public class AudioDownloadRecord implements Parcelable {
    private Long id;
    private String outerId;
    private String outerTitle;
    private String outerSubtitle;
    private String outerThumb;
    private String outerType;
    /**
     * Stored as a long with a NOT NULL column; the meaning of the number is set by the callers.
     */
    private long lastDownloadTime;
    private boolean visibility;
    /**
     * Defaults to "0", which resolves outerThumb against the plain base URL. This field is
     * written to and read from the Parcel along with the others.
     */
    public String storageMedium = "0";


    public AudioDownloadRecord() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. id uses readValue, so a null
     * id written with writeValue comes back as null instead of 0.
     */
    protected AudioDownloadRecord(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        outerId = in.readString();
        outerTitle = in.readString();
        outerSubtitle = in.readString();
        outerThumb = in.readString();
        outerType = in.readString();
        lastDownloadTime = in.readLong();
        // The boolean is carried as one byte, and any non-zero byte reads as true.
        visibility = in.readByte() != 0;
        storageMedium = in.readString();
    }

    public AudioDownloadRecord(Long id, String outerId, String outerTitle, String outerSubtitle, String outerThumb, String outerType, long lastDownloadTime, boolean visibility, String storageMedium) {
        this.id = id;
        this.outerId = outerId;
        this.outerTitle = outerTitle;
        this.outerSubtitle = outerSubtitle;
        this.outerThumb = outerThumb;
        this.outerType = outerType;
        this.lastDownloadTime = lastDownloadTime;
        this.visibility = visibility;
        this.storageMedium = storageMedium;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOuterId() {
        return outerId;
    }

    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }

    public String getOuterTitle() {
        return outerTitle;
    }

    public void setOuterTitle(String outerTitle) {
        this.outerTitle = outerTitle;
    }

    public String getOuterSubtitle() {
        return outerSubtitle;
    }

    public void setOuterSubtitle(String outerSubtitle) {
        this.outerSubtitle = outerSubtitle;
    }

    public String getOuterThumb() {
        return outerThumb;
    }

    public void setOuterThumb(String outerThumb) {
        this.outerThumb = outerThumb;
    }

    public String getOuterType() {
        return outerType;
    }

    public void setOuterType(String outerType) {
        this.outerType = outerType;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    /**
     * storageMedium "1" joins outerThumb to baseOOSUrl, and any other value, including null, joins
     * it to baseUrl. Both branches use UrlUtils.resolveUrl.
     */
    public String absoluteOuterThumb(String baseOOSUrl, String baseUrl) {
        return "1".equals(storageMedium) ? UrlUtils.resolveUrl(baseOOSUrl, outerThumb) : UrlUtils.resolveUrl(baseUrl, outerThumb);
    }

    /**
     * Returns the same field as isVisibility; AudioDownloadRecordDao reads visibility through this
     * getter when binding values.
     */
    public boolean getVisibility() {
        return visibility;
    }

    public static final Creator<AudioDownloadRecord> CREATOR = new Creator<AudioDownloadRecord>() {
        @Override
        public AudioDownloadRecord createFromParcel(Parcel in) {
            return new AudioDownloadRecord(in);
        }

        @Override
        public AudioDownloadRecord[] newArray(int size) {
            return new AudioDownloadRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets a null id survive the round trip. The order of the writes below must
        // match the Parcel constructor.
        dest.writeValue(id);
        dest.writeString(outerId);
        dest.writeString(outerTitle);
        dest.writeString(outerSubtitle);
        dest.writeString(outerThumb);
        dest.writeString(outerType);
        dest.writeLong(lastDownloadTime);
        dest.writeByte((byte) (visibility ? 1 : 0));
        dest.writeString(storageMedium);
    }

    public String getStorageMedium() {
        return storageMedium;
    }

    public void setStorageMedium(String storageMedium) {
        this.storageMedium = storageMedium;
    }
}
