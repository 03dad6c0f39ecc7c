/*
 * Parses a flat JSON array of chapters into TextChapterInfo objects. toTextChapterInfo maps a
 * single bean, and VolumeCatalogBean reuses it for the chapters of each volume.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository.remote.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Keep
public class ChapterCatalogBean {

    // chapter id
    public Long ci;

    // chapter name
    public String cn;


    public static List<TextChapterInfo> convert(String data){
        List<TextChapterInfo> chapterInfos = null;
        try {
            Type type = new TypeToken<List<ChapterCatalogBean>>() {
            }.getType();
            List<ChapterCatalogBean> beans = new Gson().fromJson(data, type);
            // An empty or missing list returns null at once, before any list is allocated.
            if(ListUtils.isEmpty(beans)) return null;

            int size = ListUtils.size(beans);
            chapterInfos = new ArrayList<>(size);
            for (ChapterCatalogBean chapter : beans) {
                chapterInfos.add(chapter.toTextChapterInfo());
            }
        }catch (Throwable e){
            // Errors are reported and become null, the same contract as the other catalog
            // converters.
            ExceptionHandler.handle(e);
            chapterInfos = null;
        }

        return chapterInfos;
    }

    public TextChapterInfo toTextChapterInfo(){
        TextChapterInfo result = new TextChapterInfo();

        // A missing chapter id becomes 0. The Long is then cast to int, which keeps only its low
        // 32 bits.
        result.setChapterId((int) NumberUtils.ifNull(ci, 0L));
        result.setName(cn);
        return result;
    }

}
