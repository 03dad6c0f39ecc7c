/*
 * Holds a single public string, iconUrl; @Keep stops code shrinking from removing or renaming it.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

@Keep
public class UploadAvatar {
    public String iconUrl;

}
