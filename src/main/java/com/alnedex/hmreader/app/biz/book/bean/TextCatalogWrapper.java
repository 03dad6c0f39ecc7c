/*
 * Serializable generic holder for a list of ICatalogItem entries; the no-argument constructor
 * leaves chapterInfos null, and the other stores the given list reference.
 */
package com.alnedex.hmreader.app.biz.book.bean;

import android.support.annotation.Keep;

import com.alnedex.hmreader.app.bean.ICatalogItem;

import java.io.Serializable;
import java.util.List;

/**
 * Describe: 目录包装类
 */
@Keep
public class TextCatalogWrapper<T extends ICatalogItem> implements Serializable {

    public List<T> chapterInfos;

    public TextCatalogWrapper() {
    }

    public TextCatalogWrapper(List<T> sections) {
        this.chapterInfos = sections;
    }
}
