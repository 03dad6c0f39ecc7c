/*
 * Tracks the app version across launches in CommonPreference. recordCurrentVersion stores the
 * running version code and, when it is higher than the stored one, saves the stored value as the
 * previous version. isUpgraded and isFirstLaunch read these stored values, and sFirstLaunch keeps
 * first launch true for the rest of the process once no earlier version was found. Writes are
 * asynchronous, so a read made immediately after recordCurrentVersion may still see the old value.
 */
package com.alnedex.hmreader.common.util;

import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.common.CommonPreference;

public class AppVersionHelper {

    private static boolean sFirstLaunch;

    /**
     * 获取上个版本号
     *
     * @return int 版本号
     */
    public static int getPreviousVersion() {
        return CommonPreference.getCommonPreference().getInt("previous.version", 0);
    }

    /**
     * 判断是否是从低于2010000的版本升级而来
     *
     * @return boolean true:从低于2010000的版本升级而来;false:不是
     */
    public static boolean isUpgraded() {
        // A stored value of 0 means no earlier version was recorded, so the result is false; a
        // stored value of 2005000 gives true.
        return getPreviousVersion() != 0 && getPreviousVersion() < 2010000;
    }

    /**
     * 标识当前是否为初次启动
     *
     * @return boolean true：初次启动；false：非初次启动
     */
    public static boolean isFirstLaunch() {
        // True during the launch in which no earlier version was found, before or after
        // recordCurrentVersion runs in that launch.
        if (sFirstLaunch) {
            return true;
        }
        return CommonPreference.getCommonPreference().getInt("current.version", 0) == 0
                && PreferenceUtils.getInstance().getInt("key_agreement", 0) == 0;
    }

    /**
     * 持久化当前版本号，版本升高时同时记录上个版本号
     */
    public static void recordCurrentVersion() {
        int currentVersion = CommonPreference.getCommonPreference().getInt("current.version", 0);
        if (currentVersion == 0) { //尚未记录版本号时，改从协议记录中读取
            currentVersion = PreferenceUtils.getInstance().getInt("key_agreement", 0);
        }
        if (currentVersion == 0) {
            sFirstLaunch = true;
        }
        int version = IflyHelper.getVersionCode();

        // On a first launch currentVersion is 0, so 0 is stored as the previous version and
        // isUpgraded stays false. When the version is unchanged, the previous version is not
        // touched.
        if (version > currentVersion) {
            CommonPreference.getCommonPreference().putIntAsync("previous.version", currentVersion);
        }
        //更新为最新版本号
        CommonPreference.getCommonPreference().putIntAsync("current.version", version);
    }

}
