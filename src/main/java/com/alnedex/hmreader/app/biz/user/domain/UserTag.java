package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Kept as-is so its fields keep their names on the wire ("c" and "s").
 */
@Keep
public class UserTag {

    @SerializedName("c")
    public String tagName;
    @SerializedName("s")
    public int tagScore;

}
