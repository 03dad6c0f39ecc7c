/*
 * Serializable holder for a list of audio chapters; the no-argument constructor leaves
 * chapterInfos null, and the other stores the given list reference.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.AudioChapter;

import java.io.Serializable;
import java.util.List;

/**
 * Describe: 目录包装类
 */
@Keep
public class AudioCatalogWrapper implements Serializable {

    public List<AudioChapter> chapterInfos;

    public AudioCatalogWrapper() {
    }

    public AudioCatalogWrapper(List<AudioChapter> sections) {
        this.chapterInfos = sections;
    }
}
