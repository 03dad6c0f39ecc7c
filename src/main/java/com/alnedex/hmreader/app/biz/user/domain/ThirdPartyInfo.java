/*
 * Carries a user's profile from an external login platform (icon, name, sex, birthday, address)
 * plus its access_token and openid, and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the eight strings in the same order,
 * because a Parcel is read back purely by position. Getters and setters are plain field access
 * with no checks.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ThirdPartyInfo implements Parcelable {
    /**
     * Parcelable requires this public static CREATOR; both of its methods delegate to helper
     * methods that call the Parcel constructor or allocate an empty array of the requested size.
     */
    public static final Creator<ThirdPartyInfo> CREATOR = new Creator<ThirdPartyInfo>() {
        @Override
        public ThirdPartyInfo createFromParcel(Parcel in) {
            return createInfo(in);
        }

        @Override
        public ThirdPartyInfo[] newArray(int size) {
            return createInfoArray(size);
        }

        public ThirdPartyInfo createInfo(Parcel in) {
            return new ThirdPartyInfo(in);
        }

        public ThirdPartyInfo[] createInfoArray(int size) {
            return new ThirdPartyInfo[size];
        }
    };

    /**
     * These are the values the sex field is meant to hold; the field starts as "", which matches
     * none of the three.
     */
    public static final String SEX_MALE = "1";
    public static final String SEX_FEMALE = "2";
    public static final String SEX_UNKNOWN = "0";

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
     * field in only one of the two methods shifts every later value. Field initializers run before
     * this body even though they appear below it, so the values read here replace the "" defaults,
     * and a null that was written comes back as null.
     */
    public ThirdPartyInfo(Parcel in) {
        this.platformName = in.readString();
        this.thirdPartyUserIcon = in.readString();
        this.thirdPartyUserName = in.readString();
        this.thirdPartyUserSex = in.readString();
        this.thirdPartyUserBirthday = in.readString();
        this.thirdPartyUserAddress = in.readString();

        this.access_token = in.readString();
        this.openid = in.readString();
    }

    /**
     * With the no-arg constructor, every field starts as "" rather than null.
     */
    private String platformName = "";
    /**
     * 第三方用户头像
     */
    private String thirdPartyUserIcon = "";
    /**
     * 第三方用户名
     */
    private String thirdPartyUserName = "";
    /**
     * 第三方用户性别 1：男  2：女
     */
    private String thirdPartyUserSex = "";
    /**
     * 第三方用户生日
     */
    private String thirdPartyUserBirthday = "";
    /**
     * 第三方用户地址
     */
    private String thirdPartyUserAddress = "";

    private String access_token = "";

    private String openid = "";

    public ThirdPartyInfo() {
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public String getThirdPartyUserIcon() {
        return thirdPartyUserIcon;
    }

    public void setThirdPartyUserIcon(String thirdPartyUserIcon) {
        this.thirdPartyUserIcon = thirdPartyUserIcon;
    }

    public String getThirdPartyUserName() {
        return thirdPartyUserName;
    }

    public void setThirdPartyUserName(String thirdPartyUserName) {
        this.thirdPartyUserName = thirdPartyUserName;
    }

    public String getThirdPartyUserSex() {
        return thirdPartyUserSex;
    }

    public void setThirdPartyUserSex(String thirdPartyUserSex) {
        this.thirdPartyUserSex = thirdPartyUserSex;
    }

    public String getThirdPartyUserBirthday() {
        return thirdPartyUserBirthday;
    }

    public void setThirdPartyUserBirthday(String thirdPartyUserBirthday) {
        this.thirdPartyUserBirthday = thirdPartyUserBirthday;
    }

    public String getThirdPartyUserAddress() {
        return thirdPartyUserAddress;
    }

    public void setThirdPartyUserAddress(String thirdPartyUserAddress) {
        this.thirdPartyUserAddress = thirdPartyUserAddress;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPlatformName() {
        return platformName;
    }

    @Override
    public String toString() {
        // Leaves out access_token and openid, so logging this object does not print them.
        return "ThirdPartyInfo{" +
                "platformName='" + platformName + '\'' +
                ", thirdPartyUserIcon='" + thirdPartyUserIcon + '\'' +
                ", thirdPartyUserName='" + thirdPartyUserName + '\'' +
                ", thirdPartyUserSex='" + thirdPartyUserSex + '\'' +
                ", thirdPartyUserBirthday='" + thirdPartyUserBirthday + '\'' +
                ", thirdPartyUserAddress='" + thirdPartyUserAddress + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor: the six profile
        // strings first, then access_token, then openid.
        dest.writeString(this.platformName);
        dest.writeString(this.thirdPartyUserIcon);
        dest.writeString(this.thirdPartyUserName);
        dest.writeString(this.thirdPartyUserSex);
        dest.writeString(this.thirdPartyUserBirthday);
        dest.writeString(this.thirdPartyUserAddress);

        dest.writeString(this.access_token);
        dest.writeString(this.openid);
    }
}
