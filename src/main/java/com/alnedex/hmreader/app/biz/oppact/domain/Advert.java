/*
 * Plain data holder for one advert: its id, name and unit id, the platform app's id, name and
 * package, a platform type and an image size type. @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

@Keep
public class Advert {

    public long id;

    public String name;

    public String unitId;

    public String platformAppId;

    public String platformAppName;

    public String platformAppPackageName;

    public int platformType;

    public int imgSizeType;

    @Override
    public String toString() {
        return "Advert{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", unitId='" + unitId + '\'' +
                ", platformAppId='" + platformAppId + '\'' +
                ", platformAppName='" + platformAppName + '\'' +
                ", platformAppPackageName='" + platformAppPackageName + '\'' +
                ", platformType=" + platformType +
                ", imgSizeType=" + imgSizeType +
                '}';
    }
}
