package com.iflytek.epub.xml;

import android.support.annotation.Keep;
import android.util.Log;

import com.iflytek.epub.reader.XMLReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@Keep
public class XMLParser {

    /**
     * Handle of the parser; 0 means not initialised or already closed.
     */
    private long ptr;

    private XMLReader reader;
    /**
     * Open elements from the root down to the element now being parsed; the top is the parent of
     * anything that starts next.
     */
    private Stack<XmlElement> parseStack = new Stack<>();
    private XmlElement rootElement;

    public void setEPubReader(XMLReader reader) {
        this.reader = reader;
    }

    /**
     * Must succeed before parse is called; false means no parser could be set up.
     */
    public boolean init() {
        ptr = initNative();
        return ptr != 0;
    }

    /**
     * Resets only the stack; the root element from an earlier document stays until a new top-level
     * element starts.
     */
    public void checkParseBefore() {
        parseStack = new Stack<>();
    }

    /**
     * True when every started element was ended, so an unbalanced document shows up here after the
     * last chunk.
     */
    public boolean checkParseAfter() {
        return parseStack.isEmpty();
    }

    /**
     * Data may be fed in chunks; pass isEnd true with the last one. The parser calls back into
     * onElementStart, onElementEnd and onElementData during that last call.
     */
    public boolean parse(byte[] data, int len, boolean isEnd) {
        return parseNative(ptr, data, len, isEnd);
    }


    /**
     * Attributes arrive as one string of newline-separated lines alternating key and value, e.g.
     * "id\nc1\nclass\ntitle" gives {id=c1, class=title}. A trailing key with no value is dropped,
     * and a repeated key keeps its last value. Null input gives null.
     */
    private Map<String, String> buildAttrs(String strAttrs) {
        if (strAttrs != null) {
            strAttrs = strAttrs.trim();
            String[] attr = strAttrs.split("\n");
            if (attr == null || attr.length == 0) {
                return null;
            }

            Map<String, String> map = new HashMap<>();
            for (int i = 0; i + 1 < attr.length; i += 2) {
                String key = attr[i];
                String value = attr[i + 1];
                map.put(key.trim(), value.trim());
            }
            return map;
        }

        return null;
    }

    /**
     * The first element started while the stack is empty becomes the root; every later one is
     * attached to the current top of the stack.
     */
    public void onElementStart(String tag, String strAttrs) {
        if (tag != null) {
            tag = tag.trim();
        }

        Log.d("XML-JAVA", "parsing tag: " + tag + ", attrs: [" + strAttrs + "]");
        XmlElement parent = null;
        if (!parseStack.isEmpty()) {
            parent = parseStack.peek();
        }

        Map<String, String> attrs = buildAttrs(strAttrs);
        // The element is linked into its parent before the reader sees it, so the reader can walk
        // up the tree from the callback.
        XmlElement element = new XmlElement(parent, tag, attrs);
        if (parent != null) {
            parent.addChild(element);
        } else {
            rootElement = element;
        }
        parseStack.push(element);

        if (reader != null) {
            reader.onXmlElementStart(element, tag, attrs);
        }
    }

    /**
     * Pops without comparing the tag to the one that was started, so matching start and end calls
     * is left to the pull parser. An end with an empty stack throws EmptyStackException.
     */
    public void onElementEnd(String tag) {
        if (tag != null) {
            tag = tag.trim();
        }

        // The reader gets the element that was actually open, not one looked up by tag.
        XmlElement element = parseStack.pop();
        if (reader != null) {
            reader.onXmlElementEnd(element, tag);
        }
    }

    /**
     * Text is reported against the innermost open element and is not stored in the tree. Text
     * while no element is open throws EmptyStackException.
     */
    public void onElementData(String data) {
        XmlElement parent = parseStack.peek();
        if (data != null) {
            // Trimming can turn whitespace-only text into an empty string, which is still passed
            // on.
            data = data.trim();
        }

        if (reader != null) {
            reader.onXmlElementData(parent, data);
        }
    }

    public XmlElement getRootElement() {
        return this.rootElement;
    }

    /**
     * Safe to call more than once; the handle is zeroed so it is never released twice.
     */
    public void close() {
        if (ptr != 0) {
            closeNative(ptr);
            ptr = 0;
        }
    }

    // The three methods below were native code of libepub, which is not in the tree. The same
    // push parsing is done here: the chunks are gathered, and with the last one the document is
    // read by the platform's pull parser, without namespace processing (names keep their
    // prefixes, and xmlns declarations stay attributes for the readers), calling back
    // onElementStart, onElementData and onElementEnd.
    private ByteArrayOutputStream pending;

    private long initNative() {
        pending = new ByteArrayOutputStream();
        return 1;
    }

    private boolean parseNative(long ptr, byte[] data, int len, boolean isEnd) {
        if (ptr == 0 || pending == null) {
            return false;
        }
        if (data != null && len > 0) {
            pending.write(data, 0, len);
        }
        if (!isEnd) {
            return true;
        }
        byte[] document = pending.toByteArray();
        pending.reset();
        try {
            // strict first, with the common XHTML entities; a document that only relaxed
            // parsing reads (an entity of its DTD, a stray '&') is read again relaxed
            boolean relaxed = false;
            try {
                read(document, false, false);
            } catch (Exception strictError) {
                relaxed = true;
            }
            read(document, relaxed, true);
            return true;
        } catch (Exception e) {
            Log.e("XML-JAVA", "parse failed", e);
            return false;
        }
    }

    private void read(byte[] document, boolean relaxed, boolean report) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        if (relaxed) {
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        }
        parser.setInput(new ByteArrayInputStream(document), null);
        if (!relaxed) {
            for (String[] entity : ENTITIES) {
                parser.defineEntityReplacementText(entity[0], entity[1]);
            }
        }
        int depth = 0;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (!report) {
                continue;
            }
            if (event == XmlPullParser.START_TAG) {
                StringBuilder attrs = new StringBuilder();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    attrs.append(parser.getAttributeName(i)).append('\n')
                            .append(parser.getAttributeValue(i).replace('\n', ' ')).append('\n');
                }
                depth++;
                onElementStart(parser.getName(), attrs.toString());
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
                onElementEnd(parser.getName());
            } else if (event == XmlPullParser.TEXT && depth > 0) {
                onElementData(parser.getText());
            }
        }
    }

    private void closeNative(long ptr) {
        pending = null;
    }

    /** The XHTML entities that books use most, beside the five of XML. */
    private static final String[][] ENTITIES = {
            {"nbsp", "\u00a0"}, {"ensp", "\u2002"}, {"emsp", "\u2003"}, {"thinsp", "\u2009"},
            {"mdash", "\u2014"}, {"ndash", "\u2013"}, {"hellip", "\u2026"}, {"middot", "\u00b7"},
            {"lsquo", "\u2018"}, {"rsquo", "\u2019"}, {"ldquo", "\u201c"}, {"rdquo", "\u201d"},
            {"laquo", "\u00ab"}, {"raquo", "\u00bb"}, {"copy", "\u00a9"}, {"reg", "\u00ae"},
            {"trade", "\u2122"}, {"times", "\u00d7"}, {"deg", "\u00b0"}, {"bull", "\u2022"}
    };
}
