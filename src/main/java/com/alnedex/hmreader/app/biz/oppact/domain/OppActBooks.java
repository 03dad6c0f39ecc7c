/*
 * Describes one book recommended or given by an activity, and builds the full address of its cover
 * based on where the image is stored.
 */
package com.alnedex.hmreader.app.biz.oppact.domain;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.biz.config.AppConfigHelper;

import java.io.Serializable;

/**
 * 活动推荐书籍对象
 */
@Keep
public class OppActBooks implements Serializable{

    public long id;

    public String name;

    public String coverUrl;

    /**
     * A default of "0" means a book whose storage medium is never set resolves its cover through
     * OSS.
     */
    public String storageMedium = "0";

    /**
     * Expects coverUrl to be set. An "http…" value is kept as is, storageMedium "1" resolves
     * through FastDFS, and any other medium, including the default "0", resolves through OSS.
     */
    public String absoluteCoverUrl() {
        return coverUrl.startsWith("http") ? coverUrl :
                "1".equals(storageMedium) ? AppConfigHelper.resolveFastdfsUrl(coverUrl) :
                        AppConfigHelper.resolveOssUrl(coverUrl);
    }


    @Override
    public String toString() {
        return "OppActBooks{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", storageMedium=" + storageMedium +
                '}';
    }
}
