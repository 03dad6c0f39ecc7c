/*
 * Turns one plate of a web book site into ready-to-use rules: URL regex matchers, per-field HTML
 * extractors and per-usage URL extractors. All are built once in the constructor from the plate's
 * configuration. The site-level matcher compares plates by maxMatchSize to pick one for a URL.
 * Callers then use mHtmlExtractor to pull fields from a page and extractFromUrl to read values out
 * of the URL itself. The extractor fields stay null when the plate has no URL regexes, or has none
 * of the corresponding configuration.
 */
package com.alnedex.hmreader.app.biz.book.bean.model;

import android.text.TextUtils;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.CrawleRuleDescriptor;
import com.alnedex.hmreader.app.bean.CrawlerRule;
import com.alnedex.hmreader.app.bean.UrlExtractRule;
import com.alnedex.hmreader.app.bean.WebBookSite;
import com.alnedex.hmreader.app.bean.WebPlate;
import com.alnedex.hmreader.app.biz.book.bean.HMExtractor;
import com.alnedex.hmreader.app.biz.book.bean.HMMatcher;
import com.alnedex.hmreader.app.biz.book.bean.extractor.CompositeExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.HtmlRegularExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.UrlExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.UrlQueryExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.UrlRegularExtractor;
import com.alnedex.hmreader.app.biz.book.bean.extractor.XPathExtractor;
import com.alnedex.hmreader.app.biz.book.bean.matcher.HMRegularMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebPlatePattern {
    public final WebBookSite mWebSite;
    public final WebPlate mWebPlate;
    /**
     * Null when the plate lists no URL regexes. isMatch and maxMatchSize treat that as "never
     * matches".
     */
    private List<HMMatcher> mMatcher;
    /**
     * Keyed by field name. A field gets an entry only if it has at least one usable rule.
     */
    public Map<String, HMExtractor> mHtmlExtractor;
    public List<UrlExtractor> mUrlExtractor;

    public WebPlatePattern(WebBookSite bookSite, WebPlate plate){
        this.mWebSite = bookSite;
        this.mWebPlate = plate;
        // init reads mWebPlate's fields directly, so a plate must be supplied here even though
        // getName tolerates null.
        init();
    }

    public boolean isBaiduTCX(){
        return mWebSite != null && "4".equals(mWebSite.siteId);
    }

    public boolean isBaiduNovel(){
        return mWebSite != null && "5".equals(mWebSite.siteId);
    }

    public String getName() {
        if (mWebPlate == null){
            return "";
        }
        return mWebPlate.name;
    }

    private void init(){
        // Extractors are built only when at least one matcher exists. Otherwise both extractor
        // fields remain null.
        if (initMatcher()){
            initHtmlExtractors();
            initUrlExtractors();
        }
    }

    private boolean initMatcher(){
        if (ListUtils.isNotEmpty(mWebPlate.urlMatchRegxs)){
            mMatcher = new ArrayList<>();
            for (String regxs : mWebPlate.urlMatchRegxs){
                // A blank regex in the list makes HMRegularMatcher throw IllegalArgumentException,
                // which aborts construction of the whole pattern.
                HMMatcher matcher = new HMRegularMatcher(regxs);
                mMatcher.add(matcher);
            }
        }
        return ListUtils.isNotEmpty(mMatcher);
    }

    private void initHtmlExtractors(){
        if (mWebPlate.crawleRuleDescriptor != null){
            // Created only when the descriptor map exists. If it does not, mHtmlExtractor stays
            // null and readers must check for that.
            mHtmlExtractor = new HashMap<>(mWebPlate.crawleRuleDescriptor.size());
            for (String field : mWebPlate.crawleRuleDescriptor.keySet()){
                CrawleRuleDescriptor descriptor = mWebPlate.crawleRuleDescriptor.get(field);
                if (ListUtils.isEmpty(descriptor.rules)){
                    continue;
                }

                // composite mode: descriptor type "0" -> 0, "1" -> 1, anything else is skipped
                int type;
                if (TextUtils.equals(descriptor.type, "0")){
                    type = 0;
                }else if (TextUtils.equals(descriptor.type, "1")){
                    type = 1;
                }else {
                    continue;
                }

                List<HMExtractor> rulesExtractors = new ArrayList<>(descriptor.rules.size());
                HMExtractor ruleExtractor;
                // Rule type "1" becomes an HTML regex extractor and "0" an XPath extractor. Blank
                // rules and other types are dropped, and configuration order is kept.
                for (CrawlerRule rule : descriptor.rules){
                    if (StringUtils.isBlank(rule.rule)){
                        continue;
                    }

                    if (TextUtils.equals(rule.type, "1")){
                        ruleExtractor = new HtmlRegularExtractor(rule.rule);
                        rulesExtractors.add(ruleExtractor);
                    }else if (TextUtils.equals(rule.type, "0")){
                        ruleExtractor = new XPathExtractor(rule.rule);
                        rulesExtractors.add(ruleExtractor);
                    }
                }

                // If every rule was dropped, the field gets no entry rather than an empty
                // composite.
                if (!ListUtils.isEmpty(rulesExtractors)){
                    HMExtractor CompositeExtractor = new CompositeExtractor(type);
                    ((CompositeExtractor)CompositeExtractor).setExtractors(rulesExtractors);
                    mHtmlExtractor.put(field, CompositeExtractor);
                }

            }
        }
    }

    private void initUrlExtractors(){
        if (!ListUtils.isEmpty(mWebPlate.urlExtractRules)){
            mUrlExtractor = new ArrayList<UrlExtractor>(mWebPlate.urlExtractRules.size());
            // Entries with a null or empty fieldDescriptor contribute nothing.
            for (UrlExtractRule rules : mWebPlate.urlExtractRules){
                if (rules.fieldDescriptor == null || rules.fieldDescriptor.isEmpty()){
                    continue;
                }

                Map<String, String> fieldDescriptor = rules.fieldDescriptor;
                UrlExtractor urlExtractor;
                // Each entry becomes one extractor. The key is the extraction target and the value
                // is the usage label that extractFromUrl looks up.
                for (Map.Entry<String, String> entry : fieldDescriptor.entrySet()){
                    String usage = entry.getValue();
                    String target = entry.getKey();

                    // Type "1" passes the key to UrlQueryExtractor as is. Type "0" needs a
                    // non-blank regex and a key that parses to a non-negative int: "2" gives 2,
                    // while "abc" parses to -1 and is skipped.
                    if (TextUtils.equals(rules.type, "1")){
                        urlExtractor = new UrlQueryExtractor(target);
                    }else if (TextUtils.equals(rules.type, "0")){
                        if (StringUtils.isBlank(rules.rule)){
                            continue;
                        }

                        int indx = NumberUtils.parseInt(target, -1);
                        if (indx < 0){
                            continue;
                        }
                        urlExtractor = new UrlRegularExtractor(rules.rule, indx);
                    }else {
                        continue;
                    }

                    // The usage label is the only link between a request in extractFromUrl and
                    // this extractor.
                    urlExtractor.mUsage = usage;
                    mUrlExtractor.add(urlExtractor);
                }

            }
        }
    }

    /**
     * True as soon as any regex is found somewhere in the URL. A plate with no matchers never
     * matches.
     */
    public boolean isMatch(String url){
        if (!ListUtils.isEmpty(mMatcher)){
            for (HMMatcher matcher : mMatcher){
                if (matcher.isMatch(url)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scores the URL by the longest first-match length across this plate's regexes. If the regexes
     * give -1, 12 and 7, the result is 12. It stays -1 when nothing matches or there are no
     * matchers.
     */
    public int maxMatchSize(String input){
        int maxSize = -1;
        if (!ListUtils.isEmpty(mMatcher)){
            for (HMMatcher matcher : mMatcher){
                int size = matcher.matchSize(input);
                maxSize = maxSize < size ? size : maxSize;
            }
        }
        return maxSize;
    }

    /**
     * Tries extractors with the requested usage in list order and stops at the first non-blank
     * result. If all of them give blank, the last one's value is returned. It is null only when no
     * extractor has that usage.
     */
    public String extractFromUrl(String url, String usage){
        String usageTarget = null;
        if (ListUtils.isNotEmpty(mUrlExtractor)){
            for (UrlExtractor urlExtractor : mUrlExtractor){
                if (TextUtils.equals(urlExtractor.mUsage, usage)){
                    usageTarget = urlExtractor.extract(url);
                    if (!StringUtils.isNotBlank(usageTarget)) continue;

                    break;
                }
            }
        }
        return usageTarget;
    }

    /**
     * Plate types are compared as strings: "1" detail, "2" content, "3" catalog. A null plate
     * answers false to all three.
     */
    public boolean isBookDetail(){
        return mWebPlate != null && TextUtils.equals(mWebPlate.type, "1");
    }

    public boolean isBookContent(){
        return mWebPlate != null && TextUtils.equals(mWebPlate.type, "2");
    }

    public boolean isBookCatalog(){
        return mWebPlate != null && TextUtils.equals(mWebPlate.type, "3");
    }
}
