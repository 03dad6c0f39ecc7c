/*
 * Builds URLs for the category and tag sort-list pages by resolving a page path through
 * AppConfigHelper, then appending name/value query pairs with StringUtils.appendQueryForUrl.
 */
package com.alnedex.hmreader.app.biz.config;

import com.iflytek.lab.util.StringUtils;

public class SortUrlBuilder {

    public static String buildSortListUrl(String firstCategoryId, String secondCategoryId,
                                          String thirdCategoryId, String d_from,
                                          String hotWordsType) {
        String sortListUrl = AppConfigHelper.resolvePageUrl("/pages/sub/sortList.html");
        return StringUtils.appendQueryForUrl(sortListUrl, "firstCategoryId", firstCategoryId,
                "secondCategoryId", secondCategoryId,
                "thirdCategoryId", thirdCategoryId,
                "d_from", d_from, "fromType", hotWordsType);
    }

    public static final String buildTagSortListUrl(String tags, String d_from,
                                                   String hotWordsType) {
        String sortListUrl = AppConfigHelper.resolvePageUrl("/pages/sub/tag/sortList_tag.html");
        // The d_from argument is sent under the key hotWordsType, and the hotWordsType argument
        // under fromType.
        return StringUtils.appendQueryForUrl(sortListUrl, "tags", tags,
                "hotWordsType", d_from, "fromType", hotWordsType);
    }

}
