/*
 * Carries one update check result: update time, version name and code, content, a force flag, a
 * URL and an update type taken from the four constants. It implements Parcelable so it can pass
 * between Android components, writing and reading its seven fields in one fixed order.
 * UpdatePresenter publishes the received instance to UpdateState.updateMsg, and UpdateReminder
 * reads its version code from there.
 */
package com.alnedex.hmreader.app.biz.update.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class UpdateMsg implements Parcelable {

    /**
     * 无需更新
     */
    public static final int UPDATE_TYPE_NO_UPDATE = 1;

    /**
     * 检查更新
     */
    public static final int UPDATE_TYPE_CHECK = 2;

    /**
     * 提醒更新,非强制
     */
    public static final int UPDATE_TYPE_REMIND = 3;

    /**
     * 强制更新
     */
    public static final int UPDATE_TYPE_FORCE = 4;

    /**
     * The String fields default to "", so their getters return an empty string rather than null
     * unless a setter or the parcel supplies null.
     */
    private String updateTime = "";        // 更新时间
    private String updateVersion = "";     // 更新版本
    private long updateVersionCode;       // 更新版本号
    private String updateContent = "";      // 更新内容
    private boolean isForce = false;   // 是否强制更新
    private String updateUrl = "";        // 更新内容跳转的url
    /**
     * Defaults to UPDATE_TYPE_NO_UPDATE, so a fresh instance reports neither isRemindUpdate nor
     * isFroceUpdate.
     */
    private int updateType = UPDATE_TYPE_NO_UPDATE;

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public long getUpdateVersionCode() {
        return updateVersionCode;
    }

    public void setUpdateVersionCode(long updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    /**
     * True only when updateType equals UPDATE_TYPE_REMIND (3).
     */
    public boolean isRemindUpdate() {
        return this.updateType == UPDATE_TYPE_REMIND;
    }

    /**
     * Decided by updateType alone (equal to 4); the isForce field is not read here, and the two
     * are set independently.
     */
    public boolean isFroceUpdate() {
        return this.updateType == UPDATE_TYPE_FORCE;
    }

    public UpdateMsg() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; changing one side alone
     * shifts every later read onto the wrong field.
     */
    protected UpdateMsg(Parcel in) {
        updateTime = in.readString();
        updateVersion = in.readString();
        updateVersionCode = in.readLong();
        updateContent = in.readString();
        // The boolean travels as a byte: true is written as 1, and any non-zero byte reads back as
        // true.
        isForce = in.readByte() != 0;
        // updateType is written last, after updateUrl.
        updateUrl = in.readString();
        updateType = in.readInt();
    }

    /**
     * Parcelable requires this CREATOR; Android uses it to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<UpdateMsg> CREATOR = new Creator<UpdateMsg>() {
        @Override
        public UpdateMsg createFromParcel(Parcel in) {
            return new UpdateMsg(in);
        }

        @Override
        public UpdateMsg[] newArray(int size) {
            return new UpdateMsg[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updateTime);
        dest.writeString(updateVersion);
        dest.writeLong(updateVersionCode);
        dest.writeString(updateContent);
        dest.writeByte((byte) (isForce ? 1 : 0));
        dest.writeString(updateUrl);
        dest.writeInt(updateType);
    }
}
