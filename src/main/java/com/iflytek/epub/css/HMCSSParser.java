/*
 * Parses CSS from a file, an in-memory stylesheet, a style block or an inline declaration list
 * into a map from selector to HMCSSEntry. Each public call takes a fresh index and runs
 * CSSTextParser synchronously with a sink that forwards every selector and its style to
 * addCSSEntry under that index. It then removes and returns the map collected for that index. The
 * counter and the index-to-map table are static and guarded by the HMCSSParser.class lock, so
 * parses on different instances or threads keep their results apart.
 */
package com.iflytek.epub.css;

import android.support.annotation.Keep;
import android.util.SparseArray;

import com.iflytek.epub.stream.EPubCSSReader;
import com.iflytek.epub.utils.Util;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析 CSS（CSSTextParser），结果经 addCSSEntry 回调按解析序号收集
 */
@Keep
public class HMCSSParser {

    /**
     * Next parse number, shared by all instances; it is read and advanced only inside getNextIndex
     * under the class lock.
     */
    private static int index;

    /**
     * 解析序号 -> (选择器, 样式)
     */
    private static SparseArray<Map<CSSSelector, HMCSSEntry>> allEntry;

    public Map<CSSSelector, HMCSSEntry> parseFileString(EPubCSSReader reader, String filePath, String css) {
        final int index = getNextIndex();
        String path = Util.getParent(filePath);
        // Appends a trailing slash to the stylesheet's folder when it lacks one, so "OEBPS/css" is
        // passed on as "OEBPS/css/"; a blank parent is passed unchanged.
        if(StringUtils.isNotBlank(path)&&!path.endsWith("/")){
            path += "/";
        }
        // Unlike parseFile, errors thrown while parsing are not caught here and reach the caller.
        parseFileStringNative(index, reader, filePath, path, css);
        // The parse call has finished and its callbacks have run by this point. The result is
        // null when the stylesheet produced no selectors.
        synchronized (HMCSSParser.class) {
            Map<CSSSelector, HMCSSEntry> entry = null;
            if (null != allEntry) {
                // Reading and then removing the map hands it to the caller and clears its slot, so
                // allEntry does not keep results of finished parses.
                entry = allEntry.get(index);
                allEntry.remove(index);
            }
            return entry;
        }
    }
    /**
     * parseFileNative logs read and parse errors without rethrowing, so the caller gets null or
     * whatever selectors were added before the failure.
     */
    public Map<CSSSelector, HMCSSEntry> parseFile(File file) {
        final int index = getNextIndex();
        parseFileNative(index, file.getAbsolutePath(), file.getParent());
        synchronized (HMCSSParser.class) {
            Map<CSSSelector, HMCSSEntry> entry = null;
            if (null != allEntry) {
                entry = allEntry.get(index);
                allEntry.remove(index);
            }
            return entry;
        }
    }

    public Map<CSSSelector, HMCSSEntry> parseFile(String path) {
        return parseFile(new File(path));
    }

    /**
     * Passes the parent of filePath as the base directory, without the trailing-slash step that
     * parseFileString applies.
     */
    public Map<CSSSelector, HMCSSEntry> parseBlock(String content, String filePath){
        final int index = getNextIndex();
        parseBlockNative(index, content, filePath);
        synchronized (HMCSSParser.class) {
            Map<CSSSelector, HMCSSEntry> entry = null;
            if (null != allEntry) {
                entry = allEntry.get(index);
                allEntry.remove(index);
            }
            return entry;
        }

    }

    /**
     * 解析 inline style 过程
     * @param content
     * @return
     */
    public Map<CSSSelector, HMCSSEntry> parseAttr(String content){
        // Uses parseDeclarations instead of parseSheet, so content is the body of a style
        // attribute rather than a whole stylesheet.
        final int index = getNextIndex();

        parseAttrNative(index, content);
        synchronized (HMCSSParser.class) {
            Map<CSSSelector, HMCSSEntry> entry = null;
            if (null != allEntry) {
                entry = allEntry.get(index);
                allEntry.remove(index);
            }
            return entry;
        }
    }

    @Keep
    public void addCSSEntry(int index, CSSSelector selector, HMCSSEntry entry) {
        synchronized (HMCSSParser.class) {
            if (null == allEntry) {
                allEntry = new SparseArray<>();
            }
            Map<CSSSelector, HMCSSEntry> entryIndex = allEntry.get(index);
            if (null == entryIndex) {
                entryIndex = new HashMap<>();
                allEntry.put(index, entryIndex);
            }
            entryIndex.put(selector, entry);
        }
    }

    // The parsing below was native code of libepub, which is not in the tree; CSSTextParser does
    // the same work and hands each selector and its style to addCSSEntry.
    private CSSTextParser textParser(final int index, EPubCSSReader reader) {
        // The sink captures index, so every callback from this parser files its result under the
        // parse that created it.
        return new CSSTextParser(reader, new CSSTextParser.Sink() {
            @Override
            public void add(CSSSelector selector, HMCSSEntry entry) {
                addCSSEntry(index, selector, entry);
            }
        });
    }

    public void parseFileNative(int index, String name, String baseDir) {
        try {
            // Reads the whole file into a string first; only parseFileStringNative passes a
            // non-null reader on.
            textParser(index, null).parseSheet(FileUtils.readString(new FileInputStream(name)), baseDir, 0);
        } catch (Exception e) {
            Logging.e("HMCSSParser", "parseFile " + name, e);
        }
    }

    public void parseFileStringNative(int index, EPubCSSReader reader, String name, String baseDir, String css) {
        textParser(index, reader).parseSheet(css, baseDir, 0);
    }

    public void parseBlockNative(int index, String content, String filePath) {
        textParser(index, null).parseSheet(content, Util.getParent(filePath), 0);
    }

    public void parseAttrNative(int index, String content) {
        textParser(index, null).parseDeclarations(content);
    }

    /**
     * Post-increment under the lock gives each caller a distinct number even when several threads
     * start parses at once.
     */
    private int getNextIndex() {
        synchronized (HMCSSParser.class) {
            return index++;
        }
    }
}
