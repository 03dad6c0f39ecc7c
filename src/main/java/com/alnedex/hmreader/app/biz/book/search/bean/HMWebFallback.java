/*
 * Generic reader for an arbitrary web page that extracts the main text and title, then looks for
 * next and previous page links. parse runs the extractor first and builds a result only when it
 * finds non-blank content. parseUrls then parses the same html with Jsoup and scans its anchors.
 * It matches anchor text against fixed Chinese labels and resolves each matching href against the
 * page url. Any failure while looking for links is swallowed, leaving whatever links were already
 * found.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.net.Uri;

import extractor.html.model.HtmlExtractResult;

import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class HMWebFallback {

    public String mTitle;
    public String mContent;
    public String mPrevPageUrl;
    public String mNextPageUrl;
    public String mCatalogUrl;

    //请勿在黑名单增加正规网站

    private static final String[] CHAPTER_LIST_BLACK_ARRAY = new String[]{
            "m.w23us.com",
            "m.dibaqu.vip"
    };

    private static final List<String> CHAPTER_LIST_BLACK_LIST =
            Arrays.asList(CHAPTER_LIST_BLACK_ARRAY);

    private HMWebFallback() {
    }

    /**
     * Gives null when extraction fails or yields blank content; link fields stay null when no
     * matching anchor is found.
     */
    public static HMWebFallback parse(String url, String html) {
        HtmlExtractResult result = HtmlUtils.extractHtmlSafe(html);
        HMWebFallback fallback = null;
        if (result != null && StringUtils.isNotBlank(result.getContent())) {
            fallback = new HMWebFallback();
            fallback.mContent = result.getContent();
            fallback.mTitle = result.getTitle();
            parseUrls(fallback, url, html);
        }
        return fallback;
    }

    private static boolean contains(List<Node> elem, List<String> list) {
        if (!ListUtils.isEmpty(elem)) {
            for (Node n : elem) {
                if (n instanceof TextNode) {
                    String str = ((TextNode) n).text();
                    if (str != null && list.contains(str.trim())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Depth-first search of the element's descendants for a text node whose trimmed text equals a
     * label exactly, so "下一章" matches but "下一章>>" does not; stops at the first hit.
     */
    private static boolean contains(Element elem, List<String> list) {
        boolean ret = false;
        if (elem != null) {
            List<Node> nodes = elem.childNodes();
            if (!ListUtils.isEmpty(nodes)) {
                for (Node n : nodes) {
                    if (n instanceof Element) {
                        ret = contains((Element) n, list);
                    } else if (n instanceof TextNode) {
                        String str = ((TextNode) n).text();
                        if (str != null && list.contains(str.trim())) {
                            ret = true;
                        }
                    }
                    if (ret) break;
                }
            }
        }
        return ret;
    }

    private static void parseUrls(HMWebFallback fallback, String url, String html) {
        try {
            String host = Uri.parse(url).getHost();
            if (CHAPTER_LIST_BLACK_LIST.contains(host)) {
                return;
            }
            List<String> nextPages = Arrays.asList("下一页", "下一章", "下章", "下一篇");
            List<String> prePages = Arrays.asList("上一页", "上一章", "上章", "上一篇");
            List<String> catalogs = Arrays.asList("目录", "返回目录");
            Document doc = Jsoup.parse(html);
            // drop hidden elements before looking for page links
            Elements elements = doc.select("*[style~=display:( )*none]");
            // The selector's regex also accepts spaces after the colon, as in "display:  none",
            // but not before it.
            elements.remove();
            elements = doc.select("a");
            // The first anchor matching each kind wins, and an anchor that matches a next label is
            // not also tested against the previous labels.
            for (Element elem : elements) {
                boolean hasComplete = StringUtils.isNotBlank(fallback.mNextPageUrl);
                boolean hasPrev = StringUtils.isNotBlank(fallback.mPrevPageUrl);
                boolean hasCatalog = StringUtils.isNotBlank(fallback.mCatalogUrl);
                if (!hasComplete && contains(elem, nextPages)) {
                    String nextPage = elem.attr("href");
                    if (nextPage != null && nextPage.trim().length() > 0) {
                        fallback.mNextPageUrl = StringUtils.toABSUrl(url, nextPage);
                    }
                } else if (!hasPrev && contains(elem, prePages)) {
                    String prePage = elem.attr("href");
                    if (prePage != null && prePage.trim().length() > 0) {
                        fallback.mPrevPageUrl = StringUtils.toABSUrl(url, prePage);
                    }
                }
                // The flags were read before this anchor was handled, so the loop stops one anchor
                // after both links are found.
                if (hasComplete && hasPrev) {
                    break;
                }
            }

        } catch (Throwable e) {
        }
    }
}
