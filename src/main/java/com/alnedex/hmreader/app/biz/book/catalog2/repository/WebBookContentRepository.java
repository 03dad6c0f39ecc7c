/*
 * Holds a shared Gson and two holder classes whose public String fields mirror JSON keys by name,
 * with a path beside a nested data object. @Keep marks them to be kept by code shrinking, so their
 * field names still match the JSON.
 */
package com.alnedex.hmreader.app.biz.book.catalog2.repository;

import android.support.annotation.Keep;

public class WebBookContentRepository {

    private static final com.google.gson.Gson gson = new com.google.gson.Gson();

    @Keep
    public static class BaiduBin {
        public String path;
        public BaiduData data;
    }

    @Keep
    public static class BaiduData {

        /**
         * Every field, counts included, is a String, so callers must parse numbers themselves.
         */
        public String book_id;
        public String raw_book_id;
        public String book_name;
        public String gid;
        public String author;
        public String description;
        public String logo;
        public String word_sum;
        /** 章节数量 */
        public String chapter_number;

        /** 免费章节个数 */
        public String free_chapter_number;

        /** 公共起始章节 */
        public String public_chapter_number;

    }

}
