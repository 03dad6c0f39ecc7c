/*
 * Reads one sample chapter page through HtmlUtils: by XPath over raw bytes with parseHTMLByPath,
 * and by rule-free extraction over a string with extractHtmlSafe. PAGE declares charset=gbk in a
 * meta tag and is encoded as GBK before parsing, so readable Chinese in the results shows the
 * bytes were decoded with the declared charset.
 */
package com.iflytek.lab.util;

import com.iflytek.lab.IflyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import extractor.html.model.HtmlExtractResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A web novel's chapter page read as the web reading does it: by the site's XPath rules, in the
 * page's own charset, and by content extraction when no rule fits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class HtmlUtilsTest {
    /**
     * Navigation and footer blocks surround the content block, and extraction must leave them out.
     * Each paragraph starts with two &#12288; entities.
     */
    private static final String PAGE = "<html><head>"
            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=gbk\">"
            + "<title>第三章 夜雨_某某小说网</title></head><body>"
            + "<div class=\"nav\"><a href=\"/\">首页</a> <a href=\"/list\">目录</a></div>"
            + "<div id=\"title\"><h1>第三章 夜雨</h1></div>"
            + "<div id=\"content\">&#12288;&#12288;夜里下起了雨。<br/>&#12288;&#12288;他推开窗。<br />窗外很静。</div>"
            + "<div class=\"foot\">上一章 下一章</div>"
            + "</body></html>";

    @Test
    public void readsAChapterByXPathInThePagesCharset() throws Exception {
        byte[] gbk = PAGE.getBytes("GBK");
        // "\n" replaces each <br/> in the extracted text, and the result is keyed by XPath. An
        // expression that matches nothing is left out of the map rather than mapped to an empty
        // value. The expected text has no &#12288; indents, and trim does not remove that
        // character.
        Map<String, String> result = HtmlUtils.parseHTMLByPath(gbk, "\n",
                "//div[@id='title']/h1", "//div[@id='content']", "//div[@id='missing']");
        assertEquals("第三章 夜雨", result.get("//div[@id='title']/h1"));
        assertEquals("夜里下起了雨。\n他推开窗。\n窗外很静。", result.get("//div[@id='content']").trim());
        assertFalse(result.containsKey("//div[@id='missing']"));
    }

    @Test
    public void extractsTitleAndTextWithoutRules() {
        HtmlExtractResult result = HtmlUtils.extractHtmlSafe(PAGE);
        assertEquals("第三章 夜雨", result.getTitle());
        String content = result.getContent();
        assertTrue(content, content.contains("夜里下起了雨。\n"));
        assertTrue(content, content.contains("窗外很静。"));
        assertFalse(content, content.contains("首页"));
    }

    @Test
    public void blankPagesGiveNothing() throws Exception {
        // Blank input gives null from both methods: a whitespace-only string and an empty byte
        // array.
        assertNull(HtmlUtils.extractHtmlSafe("  "));
        assertNull(HtmlUtils.parseHTMLByPath(new byte[0], "\n", "//h1"));
    }
}
