/*
 * A reading font that can be downloaded. Its icon and download paths are resolved to full
 * addresses by the app config helper, and its download key is built from its id.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.download2.Downloadable;

/**
 * 阅读字体；id为空的是系统字体
 */
@Keep
public class Font implements Downloadable {
    private String id;
    private String name;
    private String iconUrl;
    private String downloadUrl;

    public String absoluteIconUrl() {
        return AppConfigHelper.resolveOssUrl(iconUrl);
    }

    public String absoluteDownloadUrl() {
        return AppConfigHelper.resolveOssUrl(downloadUrl);
    }

    @Override
    public String getDownloadableUrl() {
        return absoluteDownloadUrl();
    }

    @Override
    public String getDownloadKey() {
        // Keys are unique per font id: id 12 gives FONT_12. String concatenation writes a null id
        // as FONT_null.
        return "FONT_" + id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
