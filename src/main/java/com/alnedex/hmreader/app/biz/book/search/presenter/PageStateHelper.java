/*
 * Turns the parse result of the current page into the three flags of onPageStateChanged: whether
 * to offer search, whether the page holds readable content, and whether a catalog is available. It
 * also rewrites a query using the keyword rules of the search engines.
 */
package com.alnedex.hmreader.app.biz.book.search.presenter;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.SearchEngine;
import com.alnedex.hmreader.app.biz.book.search.bean.HMWebPage;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import java.util.List;

/**
 * @description 页面状态帮助类
 *
 */
public class PageStateHelper {

    public static void dispatchPageState(boolean search, HMWebPage provider, final List<SearchEngine> searchEngines,
                                  WebSearchResultClient.WebResultView resultView) {
        // No parsed page exists yet, so every flag is cleared.
        if (null == provider) {
            //初始状态
            resultView.onPageStateChanged(false, false, false);
        } else {
            if (null == provider.mBookSiteMatcher) {
                //非解析网页
                String fallbackContent = provider.getFallbackContent();
                // For an unmatched page, search is offered unless search mode is already on, and
                // the page counts as content once its fallback text reaches 200 characters.
                boolean showSearch = !search;
                boolean validContent = StringUtils.length(fallbackContent) >= 200;
                // A known search result page never counts as content or as a search offer. For
                // example, search off, 250 characters of fallback text and a URL recognised as a
                // result page give false, false, false.
                if ((showSearch || validContent) && ListUtils.isNotEmpty(searchEngines)
                        && SearchEngine.isSearchResult(provider.mUrl, searchEngines)) {
                    validContent = false;
                    showSearch = false;
                }
                resultView.onPageStateChanged(showSearch, validContent, false);
            } else {
                // The site matched but there is no usable plate, or the plate reports an invalid
                // page, so only the search offer can remain.
                if (provider.mPlatePattern == null || provider.mPlatePattern.mWebPlate == null || provider.mPlatePattern.mWebPlate.isInvalidPage()) {
                    resultView.onPageStateChanged(!search, false, false);
                } else {
                    if (provider.mPlatePattern.isBookDetail()) {
                        //存在解析 && 书籍详情页面
                        resultView.onPageStateChanged(!search, false, false);
                    } else {
                        // Only a chapter page with both next and previous links is marked as
                        // content. A chapter missing either link still reports a catalog but drops
                        // search and content.
                        if (provider.mPlatePattern.isBookContent() && provider.hasNextPageUrl() && provider.hasPrePageUrl()) {
                            //存在解析 && 章节内容页面&&存在上下章
                            resultView.onPageStateChanged(!search, true, true);
                        } else {
                            resultView.onPageStateChanged(false, false, provider.mPlatePattern.isBookContent());
                        }

                    }
                }
            }
        }
    }

    /**
     * 应用关键字
     * @param query
     * @param searchEngines
     * @return
     */
    public static String applyKeywords(String query, List<SearchEngine> searchEngines) {
        try {
            if(ListUtils.isNotEmpty(searchEngines)) {
                for (SearchEngine searchEngine : searchEngines) {
                    // Keywords come from the app config on each turn; without a config,
                    // parseKeyword receives null keywords.
                    ConfigInfo configInfo = AppConfigHelper.getConfigInfo();
                    String[] keywords = null;
                    if (null != configInfo) {
                        keywords = ConfigInfo.ConfigExtra.getKeywords(configInfo.mConfigExtra);
                    }
                    // The first engine that extracts a non-blank keyword wins. If none does, or
                    // anything throws, the original query is returned.
                    String keyword = searchEngine.parseKeyword(query, keywords);
                    if (StringUtils.isNotBlank(keyword)) {
                        query = keyword;
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            ExceptionHandler.handle(throwable);
        }
        return query;
    }
}
