/*
 * Response holding a list of user tags and a system time, plus constants for login state.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class QueryUserTagResp {

    public static final String USER_LOGIN_LABEL = "03";
    public static final int USER_LOGIN = 1;
    public static final int USER_NOT_LOGIN = 0;

    /**
     * 标签
     */
    public List<UserTag> tags;
    /**
     * 系统时间
     */
    public long sysTime;

    /**
     * Creates the list on first use, so adding works even when the response came without tags; a
     * null tag is still added.
     */
    public void addUserTag(UserTag tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }
}
