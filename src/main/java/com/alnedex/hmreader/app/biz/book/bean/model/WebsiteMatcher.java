/*
 * Represents one configured web book site: it decides whether a URL belongs to the site and which
 * of its plates fits the URL best. The constructor compiles the site's URL regexes and builds a
 * WebPlatePattern for every plate. isMatch checks only the site-level regexes, while selectPlate
 * ranks plates by their own match lengths. Both reorder the URL's query parameters first, so
 * regexes are applied to that reordered form.
 */
package com.alnedex.hmreader.app.biz.book.bean.model;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.WebBookSite;
import com.alnedex.hmreader.app.bean.WebPlate;
import com.alnedex.hmreader.app.biz.book.bean.HMMatcher;
import com.alnedex.hmreader.app.biz.book.bean.matcher.HMRegularMatcher;

import java.util.ArrayList;
import java.util.List;

public class WebsiteMatcher {
    private static final String TAG = "WebsiteMatcher";

    public final WebBookSite mWebSite;
    /**
     * Null when the site has no URL regexes, in which case isMatch always returns false.
     */
    private List<HMMatcher> mMatcher;
    private List<WebPlatePattern> mPlatePatterns;

    public WebsiteMatcher(WebBookSite webSite){
        this.mWebSite = webSite;
        initMatcher();
        initPlates();
    }

    private void initMatcher(){
        if (mWebSite != null && !ListUtils.isEmpty(mWebSite.urlMatchRegxs)){
            mMatcher = new ArrayList<>();
            for (String regxs : mWebSite.urlMatchRegxs){
                HMMatcher matcher = new HMRegularMatcher(regxs);
                mMatcher.add(matcher);
            }
        }
    }

    private void initPlates(){
        // Unlike initMatcher, this reads mWebSite without a null check, so a site must be
        // supplied.
        if (!ListUtils.isEmpty(mWebSite.plates)){
            mPlatePatterns = new ArrayList<>(mWebSite.plates.size());
            for (WebPlate plate : mWebSite.plates){
                // Plates are built eagerly. A blank regex in any plate throws out of this
                // constructor.
                WebPlatePattern pattern = new WebPlatePattern(mWebSite, plate);
                mPlatePatterns.add(pattern);
            }
        }
    }

    public boolean isMatch(String url){
        if (!ListUtils.isEmpty(mMatcher)){
            Logging.d(TAG, "排序前：" + url);
            // The regexes run against the reordered URL, not the string the caller passed in.
            url = StringUtils.reorderUriParameters(url);
            Logging.d(TAG, "排序后：" + url);
            for (HMMatcher matcher : mMatcher){
                if (matcher.isMatch(url)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the plate whose regexes give the longest first match, or null if no plate matches.
     * With scores A=10, B=15, C=15, B wins because only a strictly larger score replaces the
     * current choice. The site-level regexes are not consulted here.
     */
    public WebPlatePattern selectPlate(String url){
        WebPlatePattern selectedPlate = null;
        if (!ListUtils.isEmpty(mPlatePatterns)){
            Logging.d(TAG, "排序前：" + url);
            url = StringUtils.reorderUriParameters(url);
            Logging.d(TAG, "排序后：" + url);
            int maxMatchSize = -1;
            int matchSize;
            for (WebPlatePattern pattern : mPlatePatterns){
                matchSize = pattern.maxMatchSize(url);
                if (maxMatchSize < matchSize){
                    maxMatchSize = matchSize;
                    selectedPlate = pattern;
                }
            }
        }
        return selectedPlate;
    }

    public String getName() {
        if (mWebSite == null){
            return "";
        }
        return mWebSite.name;
    }

    public WebBookSite getWebSite() {
        return mWebSite;
    }

    public boolean isBaiduNovel(){
        return mWebSite != null && "5".equals(mWebSite.siteId);
    }

    public boolean isBaiduTCX(){
        return mWebSite != null && "4".equals(mWebSite.siteId);
    }
}
