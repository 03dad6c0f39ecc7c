package com.alnedex.hmreader.app.biz.book.search.bean;

import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.IChapter;
import com.alnedex.hmreader.app.bean.WebChapterInfo;
import com.alnedex.hmreader.app.biz.book.bean.model.WebPlatePattern;
import com.alnedex.hmreader.app.biz.book.bean.model.WebsiteMatcher;
import com.alnedex.hmreader.app.biz.book.domain.WebChapterSet;

/**
 * One web page as the reader sees it: the site rule and plate that match its URL (if any), and the
 * chapter text and neighbour links the fallback extractor finds in its HTML.
 */
public class HMWebPage {

    public String mUrl;
    public String mHtml;
    /**
     * Site rule whose URL patterns match the page; null for a page of no known site.
     */
    public WebsiteMatcher mBookSiteMatcher;
    /**
     * Plate of that site that fits the URL best; null when no plate fits.
     */
    public WebPlatePattern mPlatePattern;
    private HMWebFallback mFallback;
    private boolean mFallbackParsed;

    private HMWebPage(String url, String html) {
        mUrl = url;
        mHtml = html;
    }

    /**
     * The first site whose patterns match the URL is taken; wrapper may be null or empty.
     */
    public static HMWebPage parse(WebMatcherWrapper wrapper, String url, String html) {
        HMWebPage page = new HMWebPage(url, html);
        if (wrapper != null && wrapper.mWebsiteMatchers != null) {
            // The list order decides the site: the first matcher whose patterns take the URL wins,
            // even if later ones also match.
            for (WebsiteMatcher matcher : wrapper.mWebsiteMatchers) {
                if (matcher != null && matcher.isMatch(url)) {
                    page.mBookSiteMatcher = matcher;
                    // Set only together with mBookSiteMatcher, and may still be null when the site
                    // has no plate for this URL.
                    page.mPlatePattern = matcher.selectPlate(url);
                    break;
                }
            }
        }
        return page;
    }

    private HMWebFallback getFallback() {
        if (!mFallbackParsed) {
            // The flag is set before parsing, so a null result is cached and never retried, and a
            // parse that throws is not run again.
            mFallbackParsed = true;
            // Blank HTML gives no fallback, so every getter below reports no text and no links.
            mFallback = StringUtils.isBlank(mHtml) ? null : HMWebFallback.parse(mUrl, mHtml);
        }
        return mFallback;
    }

    /**
     * Body text of the page, or null when none was found.
     */
    public String getFallbackContent() {
        HMWebFallback fallback = getFallback();
        return fallback == null ? null : fallback.mContent;
    }

    public boolean hasNextPageUrl() {
        HMWebFallback fallback = getFallback();
        // A blank link counts as no link.
        return fallback != null && StringUtils.isNotBlank(fallback.mNextPageUrl);
    }

    public boolean hasPrePageUrl() {
        HMWebFallback fallback = getFallback();
        return fallback != null && StringUtils.isNotBlank(fallback.mPrevPageUrl);
    }

    /**
     * The page as a chapter: its title, text and the previous and next chapter links. Null when
     * the page holds no body text.
     */
    public IChapter getWebChapterSync() {
        HMWebFallback fallback = getFallback();
        // Without a fallback there is no title, text or links to build a chapter from.
        if (fallback == null) {
            return null;
        }
        WebChapterInfo chapterInfo = new WebChapterInfo(null, fallback.mTitle, mUrl);
        chapterInfo.preChapterUrl = fallback.mPrevPageUrl;
        chapterInfo.nextChapterUrl = fallback.mNextPageUrl;
        WebChapterSet chapter = new WebChapterSet();
        chapter.setChapterInfo(chapterInfo);
        chapter.setContent(fallback.mContent);
        return chapter;
    }
}
