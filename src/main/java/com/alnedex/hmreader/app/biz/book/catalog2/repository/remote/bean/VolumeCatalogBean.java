/*
 * Converts volume-grouped catalog JSON into one flat chapter list. The static convert parses an
 * array of volumes and sizes the list from their chapter counts. It then appends each volume's
 * instance convert result, which maps every chapter through ChapterCatalogBean.toTextChapterInfo.
 * CECatalogBean also calls getChapterSize and the instance convert for its nested volumes.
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
public class VolumeCatalogBean {

    // volume id
    public int vi;

    // volume name
    public String vn;

    // chapters
    public List<ChapterCatalogBean> cp;

    /**
     * CECatalogBean calls this to presize its merged list.
     */
    public int getChapterSize(){
        return ListUtils.size(cp);
    }

    /**
     * Returns null, not an empty list, when the volume has no chapters. Callers skip such results.
     */
    public List<TextChapterInfo> convert(){
        List<TextChapterInfo> volumeChapters = null;

        if(!ListUtils.isEmpty(cp)) {
            volumeChapters = new ArrayList<>(cp.size());
            for (ChapterCatalogBean chapterCatalogBean : cp) {
                volumeChapters.add(chapterCatalogBean.toTextChapterInfo());
            }
        }

        return volumeChapters;
    }


    public static final List<TextChapterInfo> convert(String data){
        List<TextChapterInfo> volumeChapters = null;


        try {
            Type type = new TypeToken<List<VolumeCatalogBean>>() {
            }.getType();
            List<VolumeCatalogBean> volumes = new Gson().fromJson(data, type);
            // Unlike CECatalogBean, the list is created here even when the total is 0. A non-empty
            // volume array with no chapters therefore yields an empty list, while an empty array
            // yields null.
            if(ListUtils.isNotEmpty(volumes)) {
                int size = 0;
                for (VolumeCatalogBean volume : volumes) {
                    size += ListUtils.size(volume.cp);

                }
                volumeChapters = new ArrayList<>(size);

                for (VolumeCatalogBean volume : volumes) {
                    // Null volumes and volumes without chapters add nothing and are passed over.
                    if(volume == null) continue;
                    if(ListUtils.isEmpty(volume.cp)) continue;

                    List<TextChapterInfo> innerList = volume.convert();
                    if(!ListUtils.isEmpty(innerList)) volumeChapters.addAll(innerList);
                }

            }
        }catch (Throwable e){
            // A parse or mapping failure is reported and turns the whole result into null.
            ExceptionHandler.handle(e);
            volumeChapters = null;
        }

        return volumeChapters;
    }
}
