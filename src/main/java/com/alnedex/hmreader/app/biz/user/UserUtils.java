/*
 * Reads the stored user id and login flag from preferences. A user id counts as valid when it is
 * not blank and differs from the twelve-zero string.
 */
package com.alnedex.hmreader.app.biz.user;

import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;

public class UserUtils {

    public static boolean isValidUserId(String userId) {
        return !StringUtils.isBlank(userId) && !"000000000000".equals(userId);
    }

    public static String getUserId() {
        return PreferenceUtils.getInstance().getString("app_user_id");
    }

    public static int isUserLogin() {
        // Maps the stored boolean to an int: 1 when the flag is true, 0 otherwise.
        return !PreferenceUtils.getInstance().getBoolean("app_user_is_login") ? 0 : 1;
    }
}
