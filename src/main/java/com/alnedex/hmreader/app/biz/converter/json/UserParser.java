/*
 * Builds a User from a profile JSON object, mapping server keys such as iconUrl, region and
 * signature onto the user's avatar, area and personality. Linked third-party accounts come from
 * the appAuths object. Any error while reading them goes to ExceptionHandler, so the profile
 * fields already set are still returned.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import android.util.Log;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.Iterator;

import org.json.JSONObject;

public class UserParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseUser(json);
    }

    public User parseUser(JSONObject json) throws Exception {
        User user = new User();
        user.setUserId(json.optString("userId"));
        user.setUserAvatar(json.optString("iconUrl"));
        user.setUserNickName(json.optString("nickName"));
        user.setUserSex(json.optString("sex"));
        user.setUserBirthDay(json.optString("birthday"));
        user.setUserArea(json.optString("region"));
        //setUserPersonality 使用 signature 字段
        user.setUserPersonality(json.optString("signature"));
        user.setPhoneNum(json.optString("phoneNum"));
        user.setRegister(json.optBoolean("register"));
        user.setBalance(json.optString("balance"));

        // Logs only that a profile was parsed, without any payload values.
        Log.d("UserParser", "user profile parsed");
        try {
            JSONObject platform = json.optJSONObject("appAuths");
            if (platform != null) {
                // Each key of appAuths is a platform name mapped to a user name, and each pass
                // overwrites the single pair held on User; for example, two keys leave only the
                // pair iterated second.
                Iterator<String> itr = platform.keys();
                while (itr.hasNext()) {
                    String plt = itr.next();
                    user.setThirdPartyPlatformName(plt);
                    user.setThirdPartyUserName(platform.optString(plt));
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }


        return user;
    }
}
