/*
 * Describes a source site and pulls chapter text out of its HTML using parse rules stored as JSON
 * in ruleInfo. parseRuleInfo turns that JSON into parseRules, and the three-argument parseHtml
 * calls it when the list is empty. That parseHtml then tries each rule in order until one yields
 * text. The four-argument parseHtml applies a single rule through HtmlUtils, and a hit becomes a
 * TextChapter built by createNewTextChapter. Java serialization skips parseRules, so only ruleInfo
 * carries the rules across.
 */
package com.alnedex.hmreader.app.biz.book.domain;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.lab.util.HtmlUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.TextChapterInfo;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
public class SourceSite implements Serializable {
    public Long siteId;
    public String name;
    public String url;
    public String ruleInfo;
    /**
     * Transient, so Java serialization does not write it; parseRuleInfo fills it from ruleInfo.
     */
    public transient List<ParseRule> parseRules = new ArrayList<>();
    /**
     * One Gson instance is shared by all sites; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns true only when ruleInfo parses to a non-empty list. Malformed JSON throws, the
     * exception is swallowed, and parseRules keeps its old value. A null ruleInfo makes Gson
     * return null, so parseRules becomes null.
     */
    public boolean parseRuleInfo() {
        boolean parseSuccess = false;
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ParseRule objects.
            Type parseRuleCollectionType = new TypeToken<List<SourceSite.ParseRule>>() {
            }.getType();
            parseRules = gson.fromJson(ruleInfo, parseRuleCollectionType);
            parseSuccess = ListUtils.isNotEmpty(parseRules);
        } catch (Exception e) {
        }
        return parseSuccess;
    }
    /**
     * Returns null when no rules are available or no rule yields text, and skips null rules. A
     * rule that throws does not stop the loop.
     */
    public TextChapter parseHtml(byte[] data, Book book, TextChapterInfo textChapterInfo) throws Exception {
        TextChapter target = null;
        // Parses only when the list is empty; rules already present are reused without reading
        // ruleInfo again.
        if (ListUtils.isEmpty(parseRules)
                && !parseRuleInfo()) {
            return target;
        }
        Exception exception = null;
        SourceSite.ParseRule lastRule = null;
        for (SourceSite.ParseRule parseRule : parseRules) {
            try {
                if (parseRule == null) {
                    continue;
                }
                lastRule = parseRule;
                target = parseHtml(data, book, textChapterInfo, parseRule.parseRule);
                if (target != null) {
                    break;
                }
            } catch (Exception e) {
                exception = e;
            }
        }
        // With rules A, B and C, where A throws, B returns null and C throws, C's exception is
        // wrapped with the book summary and rethrown. If B had returned a chapter, the earlier
        // exception would be dropped.
        if (target == null && exception != null && lastRule != null) {
            throw new Exception("解析网页异常, BookInfo: " + Book.getBookSimpleInfo(book), exception);
        }
        return target;
    }

    /**
     * Applies one rule: passes a newline string to HtmlUtils and reads the entry stored under the
     * rule itself. Blank text yields null, so the caller moves on to the next rule.
     */
    public TextChapter parseHtml(byte[] htmlData, Book book, TextChapterInfo textChapterInfo, String rule) throws Exception {
        Map<String, String> map = HtmlUtils.parseHTMLByPath(htmlData, "\n", rule);
        String text = map.get(rule);
        if (StringUtils.isBlank(text)) {
            return null;
        }
        return createNewTextChapter(book, textChapterInfo, text);
    }

    /**
     * Copies id, index, name and url from textChapterInfo and the book id from book; neither
     * argument may be null.
     */
    public static final TextChapter createNewTextChapter(Book book, TextChapterInfo textChapterInfo, String contentText) {
        TextChapter textChapter = new TextChapter(contentText);
        textChapter.setChapterId(textChapterInfo.getChapterId());
        textChapter.setChapterIndex(textChapterInfo.getChapterIndex());
        textChapter.setName(textChapterInfo.getName());
        textChapter.setBookId(book.getBookId());
        textChapter.setChapterIndex(textChapterInfo.getChapterIndex());
        textChapter.url = textChapterInfo.getUrl();
        return textChapter;
    }

    /**
     * One entry of the ruleInfo JSON, filled by Gson field by field. version stays "1" when the
     * JSON leaves it out. This class reads only parseRule, as the rule passed to HtmlUtils.
     */
    @Keep
    public static class ParseRule {
        public String siteCode;
        public String version = "1";
        public String parseRule;
    }
}
