/*
 * Reports search-page events: opening, submitting, result display, tab clicks, result ranking and
 * keyword or hot-word searches. Each method builds a string map and sends it through the inherited
 * logEvent. Most methods send nothing when pagePath is null. Result display, tab click and ranking
 * also log "path is null" in that case, while open and submit stay silent. Keyword and hot-word
 * searches share one event id and differ only in d_search_type, "1" or "2".
 */
package com.alnedex.hmreader.app.biz.book.report;

import com.iflytek.lab.exception.ExceptionUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.app.base.report.StatHelper;

import java.util.HashMap;

public class SearchStats extends StatHelper {

    /**
     * Has no try/catch, unlike the other path-checked methods, so exceptions from logEvent reach
     * the caller.
     */
    public static void reportSearchOpen(String pagePath) {
        //搜索可开启
        if (pagePath != null) {
            HashMap<String, String> args = new HashMap<>();
            args.put("d_path", pagePath);
            logEvent("FT04001", args);
        }
    }

    public static void reportSearchSubmit(String pagePath, String keyword, String keywordType) {
        // 提交搜索词
        if (pagePath != null) {
            try {
                HashMap<String, String> args = new HashMap<>();
                args.put("d_path", pagePath);
                // keyword and keywordType are put as given, including null. Only pagePath is
                // checked.
                args.put("i_keyword", keyword);
                args.put("i_keywords_type", keywordType);
                logEvent("FT04002", args);
            } catch (Exception e) {
                Logging.e("search_dev", ExceptionUtils.buildException(e));
            }
        }
    }

    public static void reportSearchResultShow(String pagePath, String keyword, String keywordType) {
        //搜索结果展示
        if (pagePath != null) {
            try {
                HashMap<String, String> args = new HashMap<>();
                args.put("d_path", pagePath);
                args.put("i_keyword", keyword);
                args.put("i_keywords_type", keywordType);
                logEvent("FT04003", args);
            } catch (Exception e) {
                Logging.e("search_dev", ExceptionUtils.buildException(e));
            }
        } else {
            Logging.e("search_dev", "path is null");
        }
    }

    public static void reportSearchTabClick(String pagePath, String keyword,
            String keywordType, String tabType) {
        // 各tab页点击量
        if (pagePath != null) {
            try {
                HashMap<String, String> args = new HashMap<>();
                args.put("d_path", pagePath);
                args.put("i_keyword", keyword);
                args.put("i_keywords_type", keywordType);
                args.put("d_tab_type", tabType);
                logEvent("FT04004", args);
            } catch (Exception e) {
                Logging.e("search_dev", ExceptionUtils.buildException(e));
            }
        } else {
            Logging.e("search_dev", "path is null");
        }
    }

    public static void reportSearchSortResult(String pagePath, String keyword,
            int searchSortNo, String bookId) {
        //搜索结果内排序回传
        if (pagePath != null) {
            try {
                HashMap<String, String> args = new HashMap<>();
                args.put("d_path", pagePath);
                args.put("i_keyword", keyword);
                // The sort number is sent as its decimal string, with no range check.
                args.put("i_search_sortno", String.valueOf(searchSortNo));
                args.put("i_bookid", bookId);
                logEvent("FT04005", args);
            } catch (Exception e) {
                Logging.e("search_dev", ExceptionUtils.buildException(e));
            }
        } else {
            Logging.e("search_dev", "path is null");
        }
    }

    /**
     * Has no path check, so every call sends an event even when keyword is null.
     */
    public static void reportKeywordSearch(String keyword) {
        HashMap<String, String> args = new HashMap<>();
        args.put("i_keyword", keyword);
        args.put("d_search_type", "1");

        logEvent("FT04013", args);
    }

    public static void reportHotwordSearch(String keyword) {
        HashMap<String, String> args = new HashMap<>();
        args.put("i_keyword", keyword);
        args.put("d_search_type", "2");

        // Uses the same event id as reportKeywordSearch. Only d_search_type tells the two apart.
        logEvent("FT04013", args);
    }
}
