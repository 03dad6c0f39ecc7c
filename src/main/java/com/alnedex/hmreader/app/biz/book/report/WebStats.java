/*
 * Reports web-book and web-search events: opening a web book, page load start and finish,
 * search-engine jumps, result counts, and link or deep-link opens. Each method builds a string map
 * of its arguments and sends it through the inherited logEvent. None of the methods catch
 * exceptions. Only the two search-engine reports skip blank input.
 */
package com.alnedex.hmreader.app.biz.book.report;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.base.report.StatHelper;
import com.alnedex.hmreader.app.bean.WebBook;

import java.util.HashMap;

/**
 * Web相关的统计
 */

public class WebStats extends StatHelper {

    /**
     * 打开Web书籍统计
     */
    public static void reportWebOpen(HMBaseFragment fragment, String url, WebBook webBook) {
        // fragment and webBook are dereferenced without checks, so a null in either throws to the
        // caller before anything is sent.
        HashMap<String, String> args = new HashMap<>();
        args.put("d_path", fragment.getPagePath());
        args.put("d_web_url", url);
        args.put("d_bookname", webBook.getName());
        logEvent("FT23001", args);
    }

    /**
     * 网页开始加载
     */
    public static void reportWebPageLoad(String url) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_web_url", url);
        logEvent("FT23002", args);
    }

    /**
     * 网页加载完成
     */
    public static void reportWebPageFinish(String url) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_web_url", url);
        logEvent("FT23003", args);
    }

    /**
     * 搜索引擎跳转
     */
    public static void reportSearchEngine(String engineType, String keyword) {
        // A blank engine type or keyword sends nothing.
        if (StringUtils.isBlank(engineType) || StringUtils.isBlank(keyword)) {
            return;
        }
        HashMap<String, String> args = new HashMap<>();
        args.put("d_engine_type", engineType);
        args.put("i_keyword", keyword);
        logEvent("FT04006", args);
    }

    /**
     * 搜索结果条目统计
     */
    public static final void reportSearchResultCount(int resultCount, String keyword, String searchEngine) {
        if (StringUtils.isBlank(keyword) || StringUtils.isBlank(searchEngine)) {
            return;
        }

        HashMap<String, String> args = new HashMap<>();
        args.put("d_search_result_count", String.valueOf(resultCount));
        args.put("i_keyword", keyword);
        // The search engine name is sent under the d_web_url key.
        args.put("d_web_url", searchEngine);
        logEvent("FT04007", args);
    }

    public static void reportWebSearchOpen() {
        // The cast gives the null argument the HashMap type, so the event is sent with no
        // parameter map.
        logEvent("FT04011", (HashMap<String, String>) null);
    }

    public static void reportSearchFrom(String from) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_from", from);
        logEvent("FT04012", args);
    }

    public static void reportWebLinkOpen(String link) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_web_url", link);
        logEvent("FT23004", args);
    }

    public static void reportDeeplinkOpen(String link, String deeplink, boolean goTo) {
        HashMap<String, String> args = new HashMap<>();
        args.put("d_web_url", link);
        args.put("d_deeplink", deeplink);
        // goTo becomes "1" when true and "0" when false. link and deeplink are sent unchecked.
        args.put("d_goto", goTo? "1" : "0");
        logEvent("FT23005", args);
    }

}
