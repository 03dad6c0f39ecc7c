package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * Kept as-is so its fields keep their names.
 */
@Keep
public class UserTag {

    public String c;
    public int s;

}
