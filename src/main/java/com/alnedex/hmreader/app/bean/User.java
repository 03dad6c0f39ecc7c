/*
 * Holds one signed-in user's profile, credentials, balances and third-party login details as a
 * serializable bean with public fields and plain accessors. Most values are kept as strings,
 * including sex, the vt9 flag and the balances. setBalanceInfo is the one place that derives
 * several fields at once from a BalanceInfo, so balance, vt9Balance, isVt9 and vouBalance agree
 * when they are refreshed through it. absoluteAvatarUrl works with the static scheme helpers: the
 * avatar string is parsed as a Uri, local file and res URIs pass through unchanged, and anything
 * else goes to UrlUtils.resolveUrl with a domain.
 */
package com.alnedex.hmreader.app.bean;

import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alnedex.hmreader.app.UrlUtils;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.db.DefaultValue;

import java.io.Serializable;

@Keep
public class User implements Serializable {

    /**
     * Because the id is declared explicitly, it stays the same when fields change, so Java
     * serialization does not reject older streams just because the class was edited.
     */
    private static final long serialVersionUID = 0L;

    public static final String THIRD_PARTY_PLAT_QQ = "1";
    public static final String THIRD_PARTY_PLAT_WEIXIN = "2";
    public static final String THIRD_PARTY_PLAT_WEIBO = "3";

    /**
     * String values held in isVt9; setBalanceInfo writes the same "1" and "0" literals directly.
     */
    public static final String SYS_VT9_TRUE = "1";
    public static final String SYS_VT9_FALSE = "0";

    public String userId = "";
    public String userAvatar = "";
    public String userNickName = "";
    public String userSex = "0"; // 1：男，2：女
    public String userBirthDay = "";
    public String userArea = "";
    public String userPersonality = "";
    public String userPsw = "";
    //手机号
    public String phoneNum = "";
    //余额（充值部分）
    public String balance = "";
    /**
     * Text form of the vt9 balance; setBalanceInfo sets it together with isVt9 so the two agree.
     */
    public String vt9Balance = "";
    public boolean register;

    /**
     * Starts as null until a constructor, setter or setBalanceInfo assigns it, unlike the other
     * string fields, which start as empty strings.
     */
    public String isVt9;

    //礼券余额 默认为0
    @DefaultValue(value = "0")
    public int vouBalance;

    //第三方平台名称
    public String thirdPartyPlatformName = "";
    public String thirdPartyUserName = "";

    /**
     * Copies every argument straight into its field with no checks, so null arguments replace the
     * empty-string defaults; the parameter voucherBalance is stored in vouBalance.
     */
    public User(String userId, String userAvatar, String userNickName, String userSex, String userBirthDay,
                String userArea, String userPersonality, String userPsw, String phoneNum, String balance, String vt9Balance,
                int voucherBalance, String thirdPartyPlatformName, String thirdPartyUserName, boolean register, String isVt9) {
        this.userId = userId;
        this.userAvatar = userAvatar;
        this.userNickName = userNickName;
        this.userSex = userSex;
        this.userBirthDay = userBirthDay;
        this.userArea = userArea;
        this.userPersonality = userPersonality;
        this.userPsw = userPsw;
        this.phoneNum = phoneNum;
        this.balance = balance;
        this.vt9Balance = vt9Balance;
        this.vouBalance = voucherBalance;
        this.thirdPartyPlatformName = thirdPartyPlatformName;
        this.thirdPartyUserName = thirdPartyUserName;
        this.register = register;
        this.isVt9 = isVt9;
    }

    public String getVt9Balance() {
        return vt9Balance;
    }

    public void setVt9Balance(String vt9Balance) {
        this.vt9Balance = vt9Balance;
    }

    /**
     * Returns the raw flag string, the same as getIsVt9; it does not test for "1", so callers must
     * compare the value themselves.
     */
    public String isVt9() {
        return isVt9;
    }

    public void setVt9(String vt9) {
        isVt9 = vt9;
    }

    public User() {

    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * Refreshes all four balance fields in one call. A null info resets them to balance "0",
     * vt9Balance "-1", isVt9 "0" and vouBalance 0. Otherwise the numbers are converted with
     * String.valueOf and isVt9 is derived from vt9Balance: for example, a vt9Balance of 12.5 gives
     * isVt9 "1", while -1 gives "0".
     */
    public void setBalanceInfo(BalanceInfo info) {
        if (info == null) {
            balance = "0";
            vt9Balance = "-1";
            isVt9 = "0";
            vouBalance = 0;
        } else {
            balance = String.valueOf(info.balance);
            vt9Balance = String.valueOf(info.vt9Balance);
            setVouBalance(info.vouBalance);
            // vt9Balance 为 -1 表示非 vt9 用户
            isVt9 = info.vt9Balance != -1.0F ? "1" : "0";
        }
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserPsw() {
        return userPsw;
    }

    public void setUserPsw(String userPsw) {
        this.userPsw = userPsw;
    }

    public String getUserPersonality() {
        return userPersonality;
    }

    public void setUserPersonality(String userPersonality) {
        this.userPersonality = userPersonality;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserSex() {
        return userSex;
    }

    /**
     * Only the exact string "1" counts; the default "0", null or any other value makes both isMale
     * and isFemale return false.
     */
    public boolean isMale() {
        return "1".equals(userSex);
    }

    public boolean isFemale() {
        return "2".equals(userSex);
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserBirthDay() {
        return userBirthDay;
    }

    public void setUserBirthDay(String userBirthDay) {
        this.userBirthDay = userBirthDay;
    }

    public String getUserArea() {
        return userArea;
    }

    public void setUserArea(String userArea) {
        this.userArea = userArea;
    }

    /**
     * Returns the same value as isRegister.
     */
    public boolean getRegister() {
        return register;
    }

    /**
     * Returns the avatar unchanged when its scheme is file or res, so local images never get a
     * domain prefix. Any other value, including a scheme-less path such as "/avatar/1.png" or an
     * http link, is passed with domain to UrlUtils.resolveUrl. The scheme match uses
     * String.equals, so it is case-sensitive.
     */
    public String absoluteAvatarUrl(String domain) {
        Uri uri = Uri.parse(userAvatar);
        if (isLocalFileUri(uri) || isLocalResourceUri(uri)) {
            return userAvatar;
        } else {
            return UrlUtils.resolveUrl(domain, userAvatar);
        }
    }

    /**
     * 获取第三方平台名称
     */
    public String getThirdPartyPlatformName() {
        return thirdPartyPlatformName;
    }

    public void setThirdPartyPlatformName(String thirdPartyPlatformName) {
        this.thirdPartyPlatformName = thirdPartyPlatformName;
    }

    /**
     * 获取第三方平台用户名称
     */
    public String getThirdPartyUserName() {
        return thirdPartyUserName;
    }

    public void setThirdPartyUserName(String thirdPartyUserName) {
        this.thirdPartyUserName = thirdPartyUserName;
    }

    @Override
    public String toString() {
        // Lists the profile and login fields but leaves out vt9Balance, isVt9 and vouBalance.
        return "User{" +
                "userId='" + userId + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userSex='" + userSex + '\'' +
                ", userBirthDay='" + userBirthDay + '\'' +
                ", userArea='" + userArea + '\'' +
                ", userPersonality='" + userPersonality + '\'' +
                ", userPsw='" + userPsw + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", balance='" + balance + '\'' +
                ", thirdPartyPlatformName='" + thirdPartyPlatformName + '\'' +
                ", thirdPartyUserName='" + thirdPartyUserName + '\'' +
                ", register=" + register +
                '}';
    }

    public String getIsVt9() {
        return isVt9;
    }

    public void setIsVt9(String isVt9) {
        this.isVt9 = isVt9;
    }

    public int getVouBalance() {
        return vouBalance;
    }

    public void setVouBalance(int vouBalance) {
        this.vouBalance = vouBalance;
    }

    /**
     * 获取当前值 Uri scheme ，不存在则获取null.
     */
    @Nullable
    public static String getSchemeOrNull(@Nullable Uri uri) {
        // Guards against a null Uri. A parsed Uri without a scheme also yields null from
        // getScheme, which the helpers below treat as no match.
        return (uri == null) ? null : uri.getScheme();
    }

    /**
     * 本地文件uri
     */
    public static final String LOCAL_FILE_SCHEME = "file";
    /**
     * equals is called on the constant, so a null scheme just returns false.
     */
    public static boolean isLocalFileUri(@Nullable Uri uri) {
        return LOCAL_FILE_SCHEME.equals(getSchemeOrNull(uri));
    }

    /**
     * 本地资源uri
     */
    public static final String LOCAL_RESOURCE_SCHEME = "res";
    public static boolean isLocalResourceUri(@Nullable Uri uri) {
        return LOCAL_RESOURCE_SCHEME.equals(getSchemeOrNull(uri));
    }

    /**
     * http链接uri
     */
    public static final String HTTP_SCHEME = "http";

    /**
     * https链接uri
     */
    public static final String HTTPS_SCHEME = "https";

    public static final String LOCAL_CONTENT_SCHEME = "content";

}
