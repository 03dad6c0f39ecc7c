/*
 * Data bean for a recommended book card with id, name and cover path.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

/**
 * 标签推荐书籍
 */
@Keep
public class CategoryBook {

    public String id;
    public String name;
    public String coverUrl;

    /**
     * Passes the stored cover path through AppConfigHelper.resolveOssUrl on every call instead of
     * storing the result.
     */
    public String absoluteCoverUrl() {
        return AppConfigHelper.resolveOssUrl(coverUrl);
    }

}
