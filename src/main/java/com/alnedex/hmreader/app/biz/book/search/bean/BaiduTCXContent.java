/*
 * Turns a fetched page's embedded BigPipe script into one chapter's text, title and neighbour
 * links. parse loads the page, finds script tags wrapping a BigPipe.onPageletArrive call and hands
 * the call's argument to parseResult. parseResult maps that JSON onto this bean with Gson and
 * reads chapter fields from its html by XPath. It then builds next, previous and catalog urls by
 * rewriting the query of a base url. Successful results are cached per page url and shared across
 * threads.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.gson.Gson;
import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Element;

@Keep
public class BaiduTCXContent {

    /**
     * Gson fills these fields from the pagelet JSON; parseResult reads only html and id.
     */
    public String container;
    public String html;
    public String id;
    public String reqID;

    private static final String TAG = "BaiduTCXContent";
    /**
     * Keeps the three most recent results keyed by page url; null results are never stored, so a
     * page that yields nothing is fetched again on every call.
     */
    private static final LruCache<String, BaiduTCXResult> RESULT_CACHE = new LruCache<>(3);

    /**
     * Blank input gives null without calling Gson; malformed JSON makes Gson throw, which parse
     * catches.
     */
    public static BaiduTCXContent parseContent(String json) {
        return StringUtils.isBlank(json) ? null : new Gson().fromJson(json, BaiduTCXContent.class);
    }

    /**
     * prevUrl enters as the base url whose path and query every derived link reuses, and is
     * reassigned below to the previous-chapter url or null. Gives null unless the JSON has
     * non-blank html and id equal to "chapterContent".
     */
    public static BaiduTCXResult parseResult(String prevUrl, String json) throws Exception {
        BaiduTCXContent tcxContent = parseContent(json);
        if (tcxContent != null && !StringUtils.isBlank(tcxContent.html) &&
                TextUtils.equals(tcxContent.id, "chapterContent")) {
            BaiduTCXResult result = null;
            List<String> xpathList = new ArrayList<>(4);
            xpathList.add("//div[@class='content J-content']//text()");
            xpathList.add("//a[@data-evt='prevChapter']/@data-cid");
            xpathList.add("//a[@data-evt='nextChapter']/@data-cid");
            xpathList.add("//h1[@class='global-cut chapter-title']//text()");
            Map<String, String> contentMap =
                    HtmlUtils.parseHTMLByPath(tcxContent.html, "\n", xpathList);
            String content = contentMap.get("//div[@class='content J-content']//text()");
            String title = contentMap.get("//h1[@class='global-cut chapter-title']//text()");
            String nextPageUrl = contentMap.get("//a[@data-evt='nextChapter']/@data-cid");
            String prePageUrl = contentMap.get("//a[@data-evt='prevChapter']/@data-cid");
            Uri uri = Uri.parse(prevUrl);
            // A repeated query name keeps only its first value, and HashMap iteration means
            // rebuilt urls may list parameters in a different order.
            Set<String> paramNames = uri.getQueryParameterNames();
            Map<String, String> queryParams = new HashMap<>();
            if (paramNames != null) {
                for (String name : paramNames) {
                    queryParams.put(name, uri.getQueryParameter(name));
                }
            }
            Uri.Builder uriBuilder = uri.buildUpon();
            String nextUrl = null;
            if (StringUtils.isNotBlank(nextPageUrl)) {
                uriBuilder.clearQuery();
                queryParams.put("cid", nextPageUrl);
                for (String key : queryParams.keySet()) {
                    uriBuilder.appendQueryParameter(key, queryParams.get(key));
                }
                nextUrl = uriBuilder.build().toString();
            }

            // Overwrites cid in the shared map, so it must run after the next url is built;
            // without a previous link the result holds null, not the base url.
            if (StringUtils.isNotBlank(prePageUrl)) {
                uriBuilder.clearQuery();
                queryParams.put("cid", prePageUrl);
                for (String key : queryParams.keySet()) {
                    uriBuilder.appendQueryParameter(key, queryParams.get(key));
                }
                prevUrl = uriBuilder.build().toString();
            } else {
                prevUrl = null;
            }

            uriBuilder.clearQuery();
            queryParams.remove("cid");
            queryParams.remove("url");
            queryParams.remove("index");
            for (String key : queryParams.keySet()) {
                uriBuilder.appendQueryParameter(key, queryParams.get(key));
            }

            String catalogUrl = uriBuilder.build().toString();
            result = new BaiduTCXResult();
            result.content = content;
            result.title = title;
            result.prevUrl = prevUrl;
            result.nextUrl = nextUrl;
            result.catalogUrl = catalogUrl;
            return result;
        }
        return null;
    }

    /**
     * Gives null when either url is blank, no script matches, no payload parses as a chapter, or
     * anything throws while fetching or parsing.
     */
    public static BaiduTCXResult parse(String prevUrl, String url) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(prevUrl)) {
            return null;
        }
        BaiduTCXResult result = RESULT_CACHE.get(url);

        if (result == null) {
            // The class-wide lock serialises all uncached fetches; re-reading the cache inside it
            // lets a thread that waited reuse a result stored meanwhile.
            synchronized (BaiduTCXResult.class) {
                result = RESULT_CACHE.get(url);
                if (result == null) {

                    try {
                        List<Object> scripts = HtmlUtils.getDoc(url).sel("//body/script[@type='text/javascript']");
                        if (ListUtils.isEmpty(scripts)) {
                            return null;
                        }
                        for (Object scriptObj : scripts) {
                            Logging.d(TAG, "clazz: "+scriptObj.getClass());
                            if (scriptObj instanceof Element) {
                                Element element = (Element) scriptObj;
                                String bigContent = element.toString();
                                if (!StringUtils.isBlank(bigContent)) {
                                    String trimContent = bigContent.trim();
                                    // The trimmed element HTML must be exactly this script
                                    // wrapper; cutting the fixed prefix and the trailing
                                    // ");</script>" leaves the JSON argument.
                                    if (trimContent.startsWith("<script type=\"text/javascript\">BigPipe" +
                                            ".onPageletArrive(") && trimContent.endsWith(");</script>")) {
                                        String content = trimContent.substring(("<script type=\"text/javascript\">BigPipe" +
                                                ".onPageletArrive(").length());
                                        content = content.substring(0, content.length() - ");</script>".length());
                                        // The first script whose payload parses as chapter content
                                        // is cached and returned; later scripts are not examined.
                                        result = parseResult(prevUrl, content);
                                        if (result != null) {
                                            RESULT_CACHE.put(url, result);
                                            return result;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        return null;
                    }
                }
            }
        }

        // Holds a cached result, or null when every script was examined without success.
        return result;
    }

    public static class BaiduTCXResult {
        public String title;
        public String content;
        public String prevUrl;
        public String nextUrl;
        public String catalogUrl;
    }


}
