/*
 * Checks that HMCSSParser turns CSS text into a table that maps selectors to declaration entries.
 * Each test builds a table with parseFileString or parseAttr and reads it back through find, which
 * scans the keys instead of looking them up. The files helper serves an in-memory map as an EPUB's
 * items, and EPubCSSReader resolves @import names against it. The first test passes a null reader
 * because its sheet has no imports.
 */
package com.iflytek.epub.css;

import com.iflytek.epub.stream.EPubCSSReader;
import com.iflytek.epub.stream.IEPubItemReader;
import com.iflytek.lab.IflyApplication;
import com.iflytek.lab.bean.Boolean3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Style sheets of EPUB chapters read into selectors and styles, as StreamXHTMLReader asks for
 * them (linked files with @import, style blocks, style attributes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IflyApplication.class)
public class HMCSSParserTest {

    /** An EPUB's files by name. */
    private static IEPubItemReader files(final Map<String, String> files) {
        // Every call to init succeeds. A name absent from the map gives a null stream, a size of
        // zero and false for existence.
        return new IEPubItemReader() {
            @Override
            public boolean init(String fileName) {
                return true;
            }

            @Override
            public InputStream getEPubItem(String fileName) {
                // The text is encoded again on each call, so every caller gets a new stream
                // positioned at its first byte.
                String text = files.get(fileName);
                return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public long getFileSize(String fileName) {
                // The size is the String's char count, which equals the UTF-8 byte count only for
                // ASCII text such as the sheets used here.
                return files.containsKey(fileName) ? files.get(fileName).length() : 0;
            }

            @Override
            public boolean isFileExists(String fileName) {
                return files.containsKey(fileName);
            }
        };
    }

    /**
     * Scans the table because a test knows only a tag and a class. The em lookup below relies on
     * weakEquals matching a key that also carries a relation chain, which the bare selector built
     * here lacks. The AssertionError lists every parsed key, so a failure shows what the parser
     * actually produced.
     */
    private static Map.Entry<CSSSelector, HMCSSEntry> find(Map<CSSSelector, HMCSSEntry> table, String tag, String clazz) {
        for (Map.Entry<CSSSelector, HMCSSEntry> e : table.entrySet()) {
            if (e.getKey().weakEquals(new CSSSelector(tag, clazz))) {
                return e;
            }
        }
        throw new AssertionError("no selector " + tag + "." + clazz + " in " + table.keySet());
    }

    @Test
    public void readsSelectorsWithTheirRelationsAndDeclarations() {
        // The grouped selector "h1, p.title" must give two keys sharing one set of declarations,
        // and the leading comment must be skipped. The last rule has no trailing semicolon.
        Map<CSSSelector, HMCSSEntry> table = new HMCSSParser().parseFileString(null, "OEBPS/style.css",
                "/* title */ h1, p.title { text-align: center; font-weight: bold; margin: 1em 0 2em; }\n"
                        + "div.note > p em { font-style: italic; font-size: 120%; text-indent: 2em !important }\n"
                        + "@media screen { p { color: red } }\n"
                        + "span { page-break-before: always; display: none; vertical-align: super }");

        assertEquals(HMCSSEntry.ALIGN_CENTER, find(table, "h1", "").getValue().alignmentType());
        HMCSSEntry title = find(table, "p", "title").getValue();
        assertEquals(Boolean3.TRUE, title.fontModifier(HMCSSEntry.FONT_MODIFIER_BOLD));
        // The three-value shorthand "1em 0 2em" sets the top to 1em, the left and right to 0, and
        // the bottom to 2em. Top becomes space-before and bottom becomes space-after.
        // SIZE_UNIT_EM_100 sizes count hundredths of an em, so 1em gives 100 and 2em gives 200.
        assertEquals(100, title.getLengthType(HMCSSEntry.LENGTH_SPACE_BEFORE).size);
        assertEquals(HMCSSEntry.SIZE_UNIT_EM_100, title.getLengthType(HMCSSEntry.LENGTH_SPACE_BEFORE).unit);
        assertEquals(200, title.getLengthType(HMCSSEntry.LENGTH_SPACE_AFTER).size);
        assertEquals(0, title.getLengthType(HMCSSEntry.LENGTH_MARGIN_LEFT).size);

        Map.Entry<CSSSelector, HMCSSEntry> em = find(table, "em", "");
        assertEquals(Boolean3.TRUE, em.getValue().fontModifier(HMCSSEntry.FONT_MODIFIER_ITALIC));
        // Only italic was declared for em, so bold stays UNDEFINED rather than FALSE.
        assertEquals(Boolean3.UNDEFINED, em.getValue().fontModifier(HMCSSEntry.FONT_MODIFIER_BOLD));
        assertEquals(120, em.getValue().getLengthType(HMCSSEntry.LENGTH_FONT_SIZE).size);
        assertEquals(HMCSSEntry.SIZE_UNIT_PERCENT, em.getValue().getLengthType(HMCSSEntry.LENGTH_FONT_SIZE).unit);
        // "2em !important" is still read as 200; the flag does not stop the value from being
        // taken.
        assertEquals(200, em.getValue().getLengthType(HMCSSEntry.LENGTH_FIRST_LINE_INDENT).size);
        // em's chain: inside a p, which is a child of div.note
        CSSSelector.Component p = em.getKey().next;
        // The chain runs leftward from the rightmost compound. The space before em gives
        // RELATION_Ancestor, the '>' gives RELATION_Parent, and div.note ends the chain with a
        // null next.
        assertEquals(CSSSelector.RELATION_Ancestor, p.delimiter);
        assertEquals("p", p.selector.tag);
        assertEquals(CSSSelector.RELATION_Parent, p.selector.next.delimiter);
        assertEquals("div", p.selector.next.selector.tag);
        assertEquals("note", p.selector.next.selector.clazz);
        assertNull(p.selector.next.selector.next);

        Map.Entry<CSSSelector, HMCSSEntry> span = find(table, "span", "");
        // page-break-before is stored on the selector key as breakBefore, not on the entry.
        assertTrue(span.getKey().breakBefore);
        assertEquals(HMCSSEntry.DC_NONE, span.getValue().displayCode());
        assertEquals(HMCSSEntry.VERTICAL_ALIGN_SUPER, span.getValue().verticalAlignCode());
        // rules inside @media are skipped
        assertEquals(4, table.size());
    }

    @Test
    public void followsImportsRelativeToTheSheet() {
        // base.css sits beside main.css, so url("base.css") resolved against the importing sheet's
        // folder becomes OEBPS/css/base.css. The imported rules land in the same table as
        // main.css's own rules.
        Map<String, String> epub = new HashMap<>();
        epub.put("OEBPS/css/base.css", "b.x { text-decoration: underline line-through }");
        Map<CSSSelector, HMCSSEntry> table = new HMCSSParser().parseFileString(new EPubCSSReader(files(epub)),
                "OEBPS/css/main.css", "@import url(\"base.css\"); i { font-weight: 700 }");

        HMCSSEntry b = find(table, "b", "x").getValue();
        assertEquals(Boolean3.TRUE, b.fontModifier(HMCSSEntry.FONT_MODIFIER_UNDERLINED));
        assertEquals(Boolean3.TRUE, b.fontModifier(HMCSSEntry.FONT_MODIFIER_STRIKEDTHROUGH));
        // A numeric weight of 700 counts as bold.
        assertEquals(Boolean3.TRUE, find(table, "i", "").getValue().fontModifier(HMCSSEntry.FONT_MODIFIER_BOLD));
    }

    @Test
    public void readsAStyleAttribute() {
        // A style attribute has no selector, so the table holds a single entry under whatever key
        // the parser gives it. "normal" makes bold FALSE, which is distinct from UNDEFINED. 12px
        // is read as size 12 with SIZE_UNIT_PIXEL.
        Map<CSSSelector, HMCSSEntry> table = new HMCSSParser().parseAttr("font-weight:normal; text-align:right; margin-left:12px");
        assertEquals(1, table.size());
        HMCSSEntry entry = table.values().iterator().next();
        assertEquals(Boolean3.FALSE, entry.fontModifier(HMCSSEntry.FONT_MODIFIER_BOLD));
        assertEquals(HMCSSEntry.ALIGN_RIGHT, entry.alignmentType());
        assertEquals(12, entry.getLengthType(HMCSSEntry.LENGTH_MARGIN_LEFT).size);
        assertEquals(HMCSSEntry.SIZE_UNIT_PIXEL, entry.getLengthType(HMCSSEntry.LENGTH_MARGIN_LEFT).unit);
    }
}
