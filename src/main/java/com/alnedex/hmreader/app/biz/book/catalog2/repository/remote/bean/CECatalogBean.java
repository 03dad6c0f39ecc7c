/*
 * Flattens a catalog whose JSON is an array of entries, each holding volumes that hold chapters,
 * into one list of TextChapterInfo. The static convert parses the array with Gson, adds up
 * getChapterSize over all entries to size the result list, then appends each entry's convert
 * output. Each entry's convert in turn appends the output of VolumeCatalogBean.convert for each
 * volume. An empty catalog, a zero chapter total and a parse or conversion error all give null,
 * never an empty list.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Keep
public class CECatalogBean {

    // book id
    public int bi;

    // book name
    public String bn;

    // volumes
    public List<VolumeCatalogBean> vp;

    /**
     * Adds up the chapter counts of all volumes. An empty vp gives 0, which convert treats as "no
     * chapters at all".
     */
    public int getChapterSize() {
        int size = 0;
        if (!ListUtils.isEmpty(vp)) {
            for (VolumeCatalogBean catalogBean : vp) {
                size += catalogBean.getChapterSize();
            }
        }

        return size;
    }

    public List<TextChapterInfo> convert() {
        List<TextChapterInfo> textChapters = null;

        if (!ListUtils.isEmpty(vp)) {
            // The total is computed first so that the list is created at exact capacity, for
            // example 8 for two volumes of 3 and 5 chapters. A total of 0 skips creating the list
            // altogether.
            int size = getChapterSize();

            if (size != 0) {
                textChapters = new ArrayList<>(size);

                for (VolumeCatalogBean volumeBean : vp) {
                    List<TextChapterInfo> volumeChapters = volumeBean.convert();
                    if (!ListUtils.isEmpty(volumeChapters)) {
                        textChapters.addAll(volumeChapters);
                    }
                }
            }
        }

        // This is null rather than an empty list when vp is empty or no volume has chapters.
        return textChapters;
    }

    public static List<TextChapterInfo> convert(String data) {
        List<TextChapterInfo> chapterInfos = null;
        try {
            // The anonymous TypeToken subclass keeps the full generic type List<CECatalogBean>,
            // which erasure would otherwise drop before Gson sees it.
            Type type = new TypeToken<List<CECatalogBean>>() {
            }.getType();
            List<CECatalogBean> catalogBeanList = new Gson().fromJson(data, type);
            if (!ListUtils.isEmpty(catalogBeanList)) {
                int size = 0;
                for (CECatalogBean ceCatalogBean : catalogBeanList) {
                    size += ceCatalogBean.getChapterSize();
                }

                if (size != 0) {
                    chapterInfos = new ArrayList<>(size);
                    for (CECatalogBean catalogBean : catalogBeanList) {
                        List<TextChapterInfo> volumeChapters = catalogBean.convert();
                        if (!ListUtils.isEmpty(volumeChapters)) {
                            chapterInfos.addAll(volumeChapters);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable from parsing or conversion is handed to ExceptionHandler and turned
            // into a null result, so callers cannot tell bad JSON apart from an empty catalog.
            ExceptionHandler.handle(e);
            chapterInfos = null;
        }
        return chapterInfos;
    }
}
