/*
 * Data for one downloadable text chapter. The id and URL are read through getters, while secretKey
 * is a public field.
 */
package com.alnedex.hmreader.app.biz.user.domain;

import android.support.annotation.Keep;

/**
 * 可下载的文本章节：章节id、内容地址和解密密钥
 */
@Keep
public class TextChapterDownloadInfo {

    private int chapterId;
    private String chapterUrl;
    public String secretKey;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }
}
