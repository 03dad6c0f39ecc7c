/*
 * Reads a chapter index, a chapter and epub charge info back from an Intent's extras under fixed
 * keys, casting the serializable extras to the types expected.
 */
package com.alnedex.hmreader.app.biz.book.reading.service;

import android.content.Intent;

import com.iflytek.lab.util.NumberUtils;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;

public class IntentExtras {

    public static int getChapterIndex(Intent intent) {
        // The index travels as a string extra, and -1 is passed as the fallback value for parsing.
        return NumberUtils.parseInt(intent.getStringExtra("text.chapter.index"), -1);
    }

    public static IChapter getChapter(Intent intent) {
        return (IChapter) intent.getSerializableExtra("chapter");
    }

    public static TextChapter getTextChapter(Intent intent) {
        IChapter textChapter = getChapter(intent);
        // Gives null when the chapter extra is absent or holds some other IChapter type.
        return (textChapter != null && textChapter instanceof TextChapter) ? (TextChapter) textChapter : null;
    }

    public static EpubChargeInfo getEpubChargeInfo(Intent intent) {
        return (EpubChargeInfo) intent.getSerializableExtra("key.epub.charge.info");
    }
}
