package com.iflytek.epub.xml;

import android.support.annotation.Keep;
import android.util.Log;

import com.iflytek.epub.reader.XMLReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

@Keep
public class XMLParser {

    /**
     * Handle to the native parser; 0 means not initialised or already closed.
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
     * Must succeed before parse is called; false means the native side returned a 0 handle.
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
     * Data may be fed in chunks; pass isEnd true with the last one. The native side calls back
     * into onElementStart, onElementEnd and onElementData during this call.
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
     * is left to the native parser. An end with an empty stack throws EmptyStackException.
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

    private native long initNative();

    private native boolean parseNative(long ptr, byte[] data, int len, boolean isEnd);

    private native void closeNative(long ptr);

    // 加载 libepub.so
    static {
        // Runs once when the class loads, so every native method has its library before first use.
        System.loadLibrary("epub");
    }
}
