/*
 * Walks CSS text once, left to right. Each style rule goes through parseSelector and
 * applyDeclarations, and the resulting pair goes to the Sink in document order. Comments are
 * removed first. At-rules branch to atRule, which may call parseSheet again for an imported sheet.
 * Declarations are matched by lowercase property name and turned into HMCSSEntry settings by
 * helpers for keywords, box shorthands and lengths. Break properties are set on the selector
 * instead of the entry. Unknown properties and unparseable numbers are ignored without error.
 */
package com.iflytek.epub.css;

import com.iflytek.epub.stream.EPubCSSReader;
import com.iflytek.epub.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads CSS text into selectors and style entries, the work that HMCSSParser's native part
 * (libepub, which is not in the tree) did. Rules of each selector list give one
 * (CSSSelector, HMCSSEntry) pair per selector to the sink; @import pulls in the named file
 * through the EPUB reader, and other at-rules are skipped. A selector is keyed by its last
 * simple selector (tag and first class); the ones before it hang on its next chain with their
 * relation (descendant, child '>', adjacent '+', sibling '~').
 */
class CSSTextParser {

    /**
     * Receives every parsed pair. The parser keeps no results itself, so whatever the sink stores
     * is the output.
     */
    interface Sink {
        void add(CSSSelector selector, HMCSSEntry entry);
    }

    private static final int MAX_IMPORT_DEPTH = 8;

    private final EPubCSSReader mReader;
    private final Sink mSink;

    CSSTextParser(EPubCSSReader reader, Sink sink) {
        mReader = reader;
        mSink = sink;
    }

    /** Parses a style sheet; baseDir resolves its @import paths. */
    void parseSheet(String css, String baseDir, int depth) {
        // A null sheet is ignored, which also covers an imported sheet whose text came back null.
        if (css == null) {
            return;
        }
        // Comments are stripped first, so braces, semicolons or '@' inside them are never read as
        // structure.
        String text = stripComments(css);
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '@') {
                i = atRule(text, i, baseDir, depth);
            } else {
                // Selector text runs up to the next '{'. When no '{' is left, the remaining text
                // holds no rule and the loop stops.
                int open = text.indexOf('{', i);
                if (open < 0) {
                    break;
                }
                // Declarations end at the first '}' after the '{'. A rule that is never closed
                // runs to the end of the text.
                int close = text.indexOf('}', open);
                if (close < 0) {
                    close = n;
                }
                String selectors = text.substring(i, open).trim();
                String declarations = text.substring(open + 1, close);
                // Each selector in a comma list gets its own entry filled from the same
                // declarations, so "h1, h2 { font-weight: bold }" sends two pairs. Empty parts,
                // such as the middle of "h1,,h2", give null and are dropped.
                for (String s : selectors.split(",")) {
                    CSSSelector selector = parseSelector(s.trim());
                    if (selector != null) {
                        HMCSSEntry entry = new HMCSSEntry();
                        applyDeclarations(entry, selector, declarations);
                        mSink.add(selector, entry);
                    }
                }
                // Resumes just past the closing brace, which ends the loop when close was set to
                // n.
                i = close + 1;
            }
        }
    }

    /** Parses the declarations of a style attribute, under an empty selector. */
    void parseDeclarations(String declarations) {
        // A fresh selector, so that break-before and break-after in the attribute are set on it
        // and not on any sheet rule.
        CSSSelector selector = new CSSSelector();
        HMCSSEntry entry = new HMCSSEntry();
        applyDeclarations(entry, selector, declarations);
        mSink.add(selector, entry);
    }

    private int atRule(String text, int start, String baseDir, int depth) {
        int semicolon = text.indexOf(';', start);
        int open = text.indexOf('{', start);
        // A ';' before any '{' marks a statement at-rule such as @import or @charset. Otherwise
        // the rule has a block, as in "@font-face { src: x; }", where the '{' comes first.
        if (semicolon >= 0 && (open < 0 || semicolon < open)) {
            String rule = text.substring(start, semicolon).trim();
            // Imports are followed only when there is a reader and depth is below
            // MAX_IMPORT_DEPTH. The keyword is matched without regard to case.
            if (rule.toLowerCase(Locale.US).startsWith("@import") && mReader != null && depth < MAX_IMPORT_DEPTH) {
                String path = importPath(rule.substring("@import".length()));
                if (path != null && path.length() > 0) {
                    // The path is resolved against the importing sheet's directory. Imports inside
                    // the imported sheet then resolve against the parent of the imported file, at
                    // one level deeper.
                    String file = Util.urlDecodePath(baseDir, path);
                    parseSheet(mReader.importCSSFile(baseDir, file), Util.getParent(file), depth + 1);
                }
            }
            // Other statement at-rules are passed over up to their ';'.
            return semicolon + 1;
        }
        // With neither ';' nor '{' left, the at-rule takes the rest of the text.
        if (open < 0) {
            return text.length();
        }
        // skip the block, with its nested blocks
        int level = 0;
        // Counts braces from the block's '{' so nested rules are skipped too. For "@media print {
        // p { color: red } } h1 {}", the level goes 1, 2, 1, 0 and parsing resumes at " h1 {}".
        // Rules inside @media are therefore never applied.
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                level++;
            } else if (c == '}' && --level == 0) {
                return i + 1;
            }
        }
        // An unbalanced block takes the rest of the text.
        return text.length();
    }

    private static String importPath(String value) {
        // Reduces the text after @import to a bare path. For "url(a.css) screen", only the text
        // inside the parentheses is kept, giving a.css. A quoted "b.css" loses its quotes, and an
        // unquoted "c.css print" is cut at the first space.
        String v = value.trim();
        if (v.toLowerCase(Locale.US).startsWith("url(")) {
            int end = v.indexOf(')');
            // Without a ')', everything after "url(" is taken.
            v = end > 0 ? v.substring(4, end) : v.substring(4);
        }
        v = v.trim();
        // Drops the first and last characters whenever the value starts with a quote.
        if (v.length() >= 2 && (v.charAt(0) == '"' || v.charAt(0) == '\'')) {
            v = v.substring(1, v.length() - 1);
        }
        int space = v.indexOf(' ');
        return space > 0 ? v.substring(0, space) : v;
    }

    private static String stripComments(String css) {
        StringBuilder sb = new StringBuilder(css.length());
        int i = 0;
        while (i < css.length()) {
            int start = css.indexOf("/*", i);
            if (start < 0) {
                sb.append(css, i, css.length());
                break;
            }
            sb.append(css, i, start);
            int end = css.indexOf("*/", start + 2);
            i = end < 0 ? css.length() : end + 2;
        }
        return sb.toString();
    }

    /** The key selector of "a > b.c d", with its chain; null for an empty selector. */
    static CSSSelector parseSelector(String text) {
        // parts holds the simple selectors from left to right. relations.get(i) holds the
        // combinator between parts i and i+1.
        List<String> parts = new ArrayList<>();
        List<Integer> relations = new ArrayList<>();
        // -1 means no explicit combinator has been seen since the last part; it is then recorded
        // as a descendant relation.
        int relation = -1;
        StringBuilder current = new StringBuilder();
        // The extra step past the end reads as a space, so the last part is flushed.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            if (c == '>' || c == '+' || c == '~' || Character.isWhitespace(c)) {
                // Spaces around a combinator, as in "a > b", make no empty part. The space before
                // '>' flushes "a", and the space after finds current empty and leaves the Parent
                // relation in place.
                if (current.length() > 0) {
                    if (!parts.isEmpty()) {
                        // A relation is recorded only between two parts, so a leading combinator
                        // such as "> p" is dropped.
                        relations.add(relation < 0 ? CSSSelector.RELATION_Ancestor : relation);
                    }
                    parts.add(current.toString());
                    current.setLength(0);
                    relation = -1;
                }
                if (c == '>') {
                    relation = CSSSelector.RELATION_Parent;
                } else if (c == '+') {
                    relation = CSSSelector.RELATION_Previous;
                } else if (c == '~') {
                    relation = CSSSelector.RELATION_Predecessor;
                }
            } else {
                current.append(c);
            }
        }
        if (parts.isEmpty()) {
            return null;
        }
        // Builds the chain from the rightmost part outward. For "a > b.c d", the key is d, its
        // next is (Ancestor, b.c), and that one's next is (Parent, a).
        CSSSelector key = simpleSelector(parts.get(parts.size() - 1));
        CSSSelector tail = key;
        for (int i = parts.size() - 2; i >= 0; i--) {
            CSSSelector left = simpleSelector(parts.get(i));
            tail.next = new CSSSelector.Component(relations.get(i), left);
            tail = left;
        }
        return key;
    }

    /** "p.note#x[lang]:first-child" gives tag p and class note; "*" gives an empty tag. */
    private static CSSSelector simpleSelector(String text) {
        // Everything from the first '#', '[' or ':' onward is ignored, so ids, attribute tests and
        // pseudo-classes never narrow the selector.
        int end = text.length();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '#' || c == '[' || c == ':') {
                end = i;
                break;
            }
        }
        String s = text.substring(0, end);
        int dot = s.indexOf('.');
        String tag = dot < 0 ? s : s.substring(0, dot);
        String clazz = "";
        if (dot >= 0) {
            // Only the first class counts: "p.a.b" keeps class a. A leading dot, as in ".note",
            // gives an empty tag with class note.
            int next = s.indexOf('.', dot + 1);
            clazz = next < 0 ? s.substring(dot + 1) : s.substring(dot + 1, next);
        }
        if ("*".equals(tag)) {
            tag = "";
        }
        // The tag is lowercased, while the class keeps its case.
        return new CSSSelector(tag.toLowerCase(Locale.US), clazz);
    }

    private static void applyDeclarations(HMCSSEntry entry, CSSSelector selector, String declarations) {
        // Splits the block on ';'. A piece without a colon, or with nothing before the colon, is
        // skipped.
        for (String declaration : declarations.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String name = declaration.substring(0, colon).trim().toLowerCase(Locale.US);
            // "!important" is simply removed, so "font-weight: bold !important" is read as bold
            // with no raised precedence.
            String value = declaration.substring(colon + 1).replace("!important", "").trim();
            String lower = value.toLowerCase(Locale.US);
            // A value that is empty after trimming sets nothing. lower drives keyword matching,
            // while value keeps its case for font-family names.
            if (value.length() == 0) {
                continue;
            }
            applyProperty(entry, selector, name, value, lower);
        }
    }

    private static void applyProperty(HMCSSEntry entry, CSSSelector selector, String name, String value, String lower) {
        switch (name) {
            case "text-align":
                // An unrecognised keyword leaves any earlier alignment untouched.
                int align = "left".equals(lower) ? HMCSSEntry.ALIGN_LEFT
                        : "right".equals(lower) ? HMCSSEntry.ALIGN_RIGHT
                        : "center".equals(lower) ? HMCSSEntry.ALIGN_CENTER
                        : "justify".equals(lower) ? HMCSSEntry.ALIGN_JUSTIFY
                        : "start".equals(lower) ? HMCSSEntry.ALIGN_LINESTART : HMCSSEntry.ALIGN_UNDEFINED;
                if (align != HMCSSEntry.ALIGN_UNDEFINED) {
                    entry.setAlignmentType(align);
                }
                break;
            case "font-weight":
                if ("bold".equals(lower) || "bolder".equals(lower)) {
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_BOLD, true);
                } else if ("normal".equals(lower) || "lighter".equals(lower)) {
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_BOLD, false);
                } else {
                    try {
                        // Numeric weights count as bold from 600 up: "700" sets bold and "400"
                        // clears it. Other text changes nothing.
                        entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_BOLD, Integer.parseInt(lower) >= 600);
                    } catch (NumberFormatException ignored) {
                    }
                }
                break;
            case "font-style":
                if ("italic".equals(lower) || "oblique".equals(lower)) {
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_ITALIC, true);
                } else if ("normal".equals(lower)) {
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_ITALIC, false);
                }
                break;
            case "text-decoration":
            case "text-decoration-line":
                // "none" clears both lines first, then each named line is set, so "underline
                // line-through" turns both on.
                if (lower.contains("none")) {
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_UNDERLINED, false);
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_STRIKEDTHROUGH, false);
                }
                if (lower.contains("underline")) {
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_UNDERLINED, true);
                }
                if (lower.contains("line-through")) {
                    entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_STRIKEDTHROUGH, true);
                }
                break;
            case "font-variant":
                // The flag is always written, so any value without small-caps, such as "normal",
                // clears it.
                entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_SMALLCAPS, lower.contains("small-caps"));
                break;
            case "font-size":
                fontSize(entry, lower);
                break;
            case "font-family":
                List<String> families = new ArrayList<>();
                for (String family : value.split(",")) {
                    // Quotes are removed and case is kept, so "'My Font', serif" gives [My Font,
                    // serif]. Empty names are left out.
                    String f = family.trim().replace("\"", "").replace("'", "");
                    if (f.length() > 0) {
                        families.add(f);
                    }
                }
                entry.setFontFamilies(families);
                break;
            case "text-indent":
                length(entry, HMCSSEntry.LENGTH_FIRST_LINE_INDENT, lower);
                break;
            case "margin-left":
                length(entry, HMCSSEntry.LENGTH_MARGIN_LEFT, lower);
                break;
            case "margin-right":
                length(entry, HMCSSEntry.LENGTH_MARGIN_RIGHT, lower);
                break;
            case "margin-top":
                // Vertical margins map to the space before and after the block.
                length(entry, HMCSSEntry.LENGTH_SPACE_BEFORE, lower);
                break;
            case "margin-bottom":
                length(entry, HMCSSEntry.LENGTH_SPACE_AFTER, lower);
                break;
            case "padding-left":
                length(entry, HMCSSEntry.LENGTH_PADDING_LEFT, lower);
                break;
            case "padding-right":
                length(entry, HMCSSEntry.LENGTH_PADDING_RIGHT, lower);
                break;
            case "margin":
                // Shorthand order is top, right, bottom, left, mapped to space before, right
                // margin, space after and left margin.
                box(entry, lower, HMCSSEntry.LENGTH_SPACE_BEFORE, HMCSSEntry.LENGTH_MARGIN_RIGHT,
                        HMCSSEntry.LENGTH_SPACE_AFTER, HMCSSEntry.LENGTH_MARGIN_LEFT);
                break;
            case "padding":
                // Padding top and bottom have no slot here, so -1 skips those sides.
                box(entry, lower, -1, HMCSSEntry.LENGTH_PADDING_RIGHT, -1, HMCSSEntry.LENGTH_PADDING_LEFT);
                break;
            case "vertical-align":
                verticalAlign(entry, lower);
                break;
            case "display":
                entry.setDisplayCode(displayCode(lower));
                break;
            case "page-break-before":
            case "break-before":
                // The flag is set on the selector, not the entry. Any value other than always or
                // page sets it to false.
                selector.breakBefore = "always".equals(lower) || "page".equals(lower);
                break;
            case "page-break-after":
            case "break-after":
                selector.breakAfter = "always".equals(lower) || "page".equals(lower);
                break;
            case "width":
                // Width and height are stored as lowercase text without parsing.
                entry.setWidth(lower);
                break;
            case "height":
                entry.setHeight(lower);
                break;
            // Other properties, such as color, are ignored.
            default:
                break;
        }
    }

    /** top right bottom left, from one to four values; -1 skips a side. */
    private static void box(HMCSSEntry entry, String value, int top, int right, int bottom, int left) {
        // Expands the shorthand by CSS rules: "1em 2em" gives top and bottom 1em, right and left
        // 2em. With three values, left copies right. The value is non-empty and trimmed, so v[0]
        // always exists.
        String[] v = value.trim().split("\\s+");
        String t = v[0];
        String r = v.length > 1 ? v[1] : t;
        String b = v.length > 2 ? v[2] : t;
        String l = v.length > 3 ? v[3] : r;
        if (top >= 0) length(entry, top, t);
        if (right >= 0) length(entry, right, r);
        if (bottom >= 0) length(entry, bottom, b);
        if (left >= 0) length(entry, left, l);
    }

    private static void fontSize(HMCSSEntry entry, String value) {
        // Absolute keywords become em sizes times 100, so large stores 120 for 1.2em. "smaller"
        // and "larger" only set relative modifiers and store no length.
        switch (value) {
            case "smaller":
                entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_SMALLER, true);
                return;
            case "larger":
                entry.setFontModifier(HMCSSEntry.FONT_MODIFIER_LARGER, true);
                return;
            case "xx-small":
                entry.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 60, HMCSSEntry.SIZE_UNIT_EM_100);
                return;
            case "x-small":
                entry.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 75, HMCSSEntry.SIZE_UNIT_EM_100);
                return;
            case "small":
                entry.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 89, HMCSSEntry.SIZE_UNIT_EM_100);
                return;
            case "medium":
                entry.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 100, HMCSSEntry.SIZE_UNIT_EM_100);
                return;
            case "large":
                entry.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 120, HMCSSEntry.SIZE_UNIT_EM_100);
                return;
            case "x-large":
                entry.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 150, HMCSSEntry.SIZE_UNIT_EM_100);
                return;
            case "xx-large":
                entry.setLength(HMCSSEntry.LENGTH_FONT_SIZE, (short) 200, HMCSSEntry.SIZE_UNIT_EM_100);
                return;
            default:
                length(entry, HMCSSEntry.LENGTH_FONT_SIZE, value);
        }
    }

    private static void verticalAlign(HMCSSEntry entry, String value) {
        // A keyword's index in this array is its code: sub is 0, super is 1, and so on up to
        // inherit at 8. Any other value is tried as a length, so "baseline" ends up setting
        // nothing.
        String[] names = {"sub", "super", "top", "text-top", "middle", "bottom", "text-bottom", "initial", "inherit"};
        for (short i = 0; i < names.length; i++) {
            if (names[i].equals(value)) {
                entry.setVerticalAlignCode(i);
                return;
            }
        }
        length(entry, HMCSSEntry.LENGTH_VERTICAL_ALIGN, value);
    }

    private static int displayCode(String value) {
        // An unknown value still overwrites the display code, with DC_NOT_DEFINED.
        switch (value) {
            case "none": return HMCSSEntry.DC_NONE;
            case "inline": return HMCSSEntry.DC_INLINE;
            case "block": return HMCSSEntry.DC_BLOCK;
            case "flex": return HMCSSEntry.DC_FLEX;
            case "inline-block": return HMCSSEntry.DC_INLINE_BLOCK;
            case "inline-flex": return HMCSSEntry.DC_INLINE_FLEX;
            case "inline-table": return HMCSSEntry.DC_INLINE_TABLE;
            case "list-item": return HMCSSEntry.DC_LIST_ITEM;
            case "run-in": return HMCSSEntry.DC_RUN_IN;
            case "table": return HMCSSEntry.DC_TABLE;
            case "table-caption": return HMCSSEntry.DC_TABLE_CAPTION;
            case "table-cell": return HMCSSEntry.DC_TABLE_CELL;
            case "table-column": return HMCSSEntry.DC_TABLE_COLUMN;
            case "table-column-group": return HMCSSEntry.DC_TABLE_COLUMN_GROUP;
            case "table-footer-group": return HMCSSEntry.DC_TABLE_FOOTER_GROUP;
            case "table-header-group": return HMCSSEntry.DC_TABLE_HEADER_GROUP;
            case "table-row": return HMCSSEntry.DC_TABLE_ROW;
            case "table-row-group": return HMCSSEntry.DC_TABLE_ROW_GROUP;
            case "initial": return HMCSSEntry.DC_INITIAL;
            case "inherit": return HMCSSEntry.DC_INHERIT;
            default: return HMCSSEntry.DC_NOT_DEFINED;
        }
    }

    /** A length such as 2em, 12px, 10pt, 1.5rem, 1ex or 50%; em, rem and ex are kept times 100. */
    private static void length(HMCSSEntry entry, int index, String value) {
        // "rem" is tested before "em" because it also ends in "em". In the other order, "1.5rem"
        // would leave "1.5r" and fail to parse.
        String v = value.trim();
        int unit;
        String number;
        int scale = 1;
        if (v.endsWith("rem")) {
            unit = HMCSSEntry.SIZE_UNIT_REM_100;
            number = v.substring(0, v.length() - 3);
            scale = 100;
        } else if (v.endsWith("em")) {
            unit = HMCSSEntry.SIZE_UNIT_EM_100;
            number = v.substring(0, v.length() - 2);
            scale = 100;
        } else if (v.endsWith("ex")) {
            unit = HMCSSEntry.SIZE_UNIT_EX_100;
            number = v.substring(0, v.length() - 2);
            scale = 100;
        } else if (v.endsWith("px")) {
            unit = HMCSSEntry.SIZE_UNIT_PIXEL;
            number = v.substring(0, v.length() - 2);
        } else if (v.endsWith("pt")) {
            unit = HMCSSEntry.SIZE_UNIT_POINT;
            number = v.substring(0, v.length() - 2);
        } else if (v.endsWith("%")) {
            unit = HMCSSEntry.SIZE_UNIT_PERCENT;
            number = v.substring(0, v.length() - 1);
        } else {
            // A bare number counts as pixels, so "0" and "12" are stored as 0 and 12 px.
            unit = HMCSSEntry.SIZE_UNIT_PIXEL;
            number = v;
        }
        try {
            // For example, "1.5em" gives 150 in SIZE_UNIT_EM_100 and "2.6px" rounds to 3. Text
            // that is not a number, such as "auto", leaves the length unset. The rounded int is
            // narrowed to short before it is stored.
            float f = Float.parseFloat(number.trim()) * scale;
            entry.setLength(index, (short) Math.round(f), unit);
        } catch (NumberFormatException ignored) {
        }
    }
}
