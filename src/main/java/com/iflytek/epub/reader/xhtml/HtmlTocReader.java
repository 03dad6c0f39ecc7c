/*
 * Builds an EPubCatalog from an EPUB 3 navigation XHTML file by streaming its bytes through an
 * XMLParser, which calls back into xmlTagStart, xmlData and xmlTagEnd. A status stack records the
 * current context (body, toc nav, ol, li, heading, a), so tags are acted on only when they are
 * nested in the expected order. An item stack mirrors the open li elements, so a nested ol turns
 * into the children of the enclosing item. Text inside an a or a heading becomes the current
 * item's title, and an a's href is resolved against the TOC file's directory. parse must run
 * before getCatalog has anything to return.
 */
package com.iflytek.epub.reader.xhtml;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.reader.BaseXMLReader;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Map;
import java.util.Stack;

/**
 * EPub HTML目录文件读取器
 */
public class HtmlTocReader extends BaseXMLReader {

    /** 当nav之前 */
    public static final int STATUS_BEFORE_NAV = 1;
    public static final int STATUS_NAV = 2;
    public static final int STATUS_OL = 3;
    public static final int STATUS_LI = 4;
    public static final int STATUS_H = 5;
    public static final int STATUS_A = 6;

    /** Toc文件 */
    private File file;
    /**
     * The top is the current context; an empty stack is read as STATUS_BEFORE_NAV by getStatus.
     */
    private Stack<Integer> statusStack;
    /**
     * Holds one item per accepted li that is still open; when it is empty, the next li is added at
     * the catalog's top level.
     */
    private Stack<EPubCatalogItem> itemStack;
    private EPubCatalog catalog;

    /**
     * 标题(heading)相关标签名
     */
    private static final String[] HEADING_TAGS = {"h1", "h2", "h3", "h4", "h5", "h6"};

    public HtmlTocReader(File tocFile) {
        file = tocFile;
    }

    public boolean parse() {
        boolean rst = false;
        // A missing file returns false without creating a catalog or stacks.
        if (null != file && file.exists()) {
            prepare();

            catalog = new EPubCatalog();
            catalog.setVersion(3);
            // The stacks are created anew on each call, so a repeated parse starts from an empty
            // state.
            itemStack = new Stack<>();
            statusStack = new Stack<>();

            final XMLParser parser = initXMLParser();
            parser.checkParseBefore();
            // Each chunk read from the file is fed to the parser, and the callback returns the
            // parser's result for that chunk.
            rst = FileUtils.readFile(file, new FileUtils.OnFileDataListener() {
                @Override
                public boolean onData(byte[] data, int offset, int length, boolean finish) {
                    return parser.parse(data, length, finish);
                }
            });

            boolean p2 = parser.checkParseAfter();
            parser.close();

            // The parse succeeds only if reading and feeding succeeded and the parser's
            // after-parse check also passed.
            rst = rst && p2;
        }

        return rst;
    }

    /**
     * 初始化XML 解析器
     * @return 初始化后的xml解析器
     */
    private XMLParser initXMLParser() {
        XMLParser parser = new XMLParser();
        parser.init();
        parser.setEPubReader(this);
        return parser;
    }

    @Override
    protected void xmlTagStart(XmlElement xml, String tagName, Map<String, String> attrs) {
        int status = getStatus();
        if (TextUtils.equals(tagName, "body")) {
            statusStack.push(STATUS_BEFORE_NAV);
        } else if (TextUtils.equals(tagName, "nav")) {
            // Only the toc nav (or a nav without epub:type) is read; landmarks and page-list are ignored.
            String navType = ListUtils.findFromMap(attrs, "epub:type");
            // Only a nav with no epub:type, or one whose whitespace-separated types include "toc",
            // is entered; for example, "landmarks" is skipped, so its ol and li see
            // STATUS_BEFORE_NAV and are ignored.
            if (status == STATUS_BEFORE_NAV && (TextUtils.isEmpty(navType)
                    || Arrays.asList(navType.trim().split("\\s+")).contains("toc"))) {
                statusStack.push(STATUS_NAV);
            }
        } else if (TextUtils.equals(tagName, "ol")) {
            // An ol is accepted under the nav, an li, a heading or another ol; the item of an open
            // li gets a child list ready for the li elements that follow.
            if (status == STATUS_NAV || status == STATUS_LI || status == STATUS_H || status == STATUS_OL) {
                statusStack.push(STATUS_OL);

                if (!itemStack.isEmpty()) {
                    itemStack.peek().createChildren();
                }
            }
        } else if (TextUtils.equals(tagName, "li")) {
            // An li counts only directly inside an accepted ol; its item stays on itemStack as the
            // target for a and text until the matching </li>.
            if (status == STATUS_OL) {
                statusStack.push(STATUS_LI);
                EPubCatalogItem item = new EPubCatalogItem();
                if (itemStack.isEmpty()) {
                    catalog.addItem(item);
                    itemStack.push(item);
                } else {
                    itemStack.peek().addChild(item);
                    itemStack.push(item);
                }
            }
        } else if (StringUtils.isIn(tagName, HEADING_TAGS)) {
            // A heading directly under the nav becomes a top-level item without being pushed on
            // itemStack, so getCurrentItem reaches it through catalog.getLastItem; an ol that
            // follows under the nav adds its li items as siblings after it.
            if (status == STATUS_NAV) {
                statusStack.push(STATUS_H);

                EPubCatalogItem item = new EPubCatalogItem();
                catalog.addItem(item);
            }
        } else if (TextUtils.equals(tagName, "a")) {
            // Text inside an li but outside an a is never collected, because xmlData only reacts
            // in STATUS_A or STATUS_H.
            if (status == STATUS_LI || status == STATUS_H) {
                EPubCatalogItem item = getCurrentItem();
                item.setHRef(file.getParent(), ListUtils.findFromMap(attrs, "href"));
                statusStack.push(STATUS_A);
            }
        }
    }

    @Override
    protected void xmlTagEnd(XmlElement xml, String tagName) {
        // Each pop is guarded by the matching status, so end tags of elements that were ignored on
        // start, such as a landmarks nav, leave the stack unchanged.
        int status = getStatus();
        if (TextUtils.equals(tagName, "body")) {
            statusStack.pop();
        } else if (TextUtils.equals(tagName, "nav")) {
            if (status == STATUS_NAV) {
                statusStack.pop();
            }
        } else if (TextUtils.equals(tagName, "ol")) {
            if (status == STATUS_OL) {
                statusStack.pop();
            }
        } else if (TextUtils.equals(tagName, "li")) {
            if (status == STATUS_LI) {
                statusStack.pop();
                itemStack.pop();
            }
        } else if (StringUtils.isIn(tagName, HEADING_TAGS)) {
            if (status == STATUS_H) {
                statusStack.pop();
            }
        } else if (TextUtils.equals(tagName, "a")) {
            if (status == STATUS_A) {
                statusStack.pop();
            }
        }
    }

    private int getStatus() {
        // Treating an empty stack as STATUS_BEFORE_NAV lets a nav be accepted even when no body
        // tag has been seen.
        int status = statusStack.isEmpty() ? STATUS_BEFORE_NAV : statusStack.peek();
        return status;
    }

    @Override
    protected void xmlData(XmlElement xml, String data) {
        int status = getStatus();
        // Text may arrive in several pieces, so it is appended rather than set; heading text is
        // kept even when it sits outside an a.
        if (status == STATUS_A || status == STATUS_H) {
            EPubCatalogItem item = getCurrentItem();
            item.appendText(data);
        }

    }

    private EPubCatalogItem getCurrentItem() {
        // Returns the innermost open li's item, or the last top-level item when no li is open, as
        // happens for heading items.
        return itemStack.isEmpty() ? catalog.getLastItem() : itemStack.peek();
    }

    private String decodeFilePath(String href) {
        String rst = null;
        if (null != href) {
            try {
                href = URLDecoder.decode(href, "UTF-8");
                if (null != href) {
                    rst = new File(file, href).getAbsolutePath();
                }
            } catch (UnsupportedEncodingException e) {}
        }
        return rst;
    }

    /**
     * 获取解析完成之后的目录对象
     * @return 目录对象，若未解析则返回{@code null}
     */
    public EPubCatalog getCatalog() {
        return catalog;
    }

    /**
     * Parses a fixed file, then logs the number of top-level items and an indented tree of their
     * titles.
     */
    public static final void test() {
        HtmlTocReader reader = new HtmlTocReader(new File("/sdcard/bk01-toc.xhtml"));
        reader.parse();
        EPubCatalog catalog = reader.getCatalog();
        int size = null == catalog ? 0 : catalog.size();
        Log.d("ePub", "size: " + size);
        StringBuilder builder = new StringBuilder();
        if (size > 0) {
            for (EPubCatalogItem item : catalog.getItems()) {
                builder.append(buildItem(item, 0)).append("\n");
            }
        }
        Log.d("TocDebug", builder.toString());
    }

    /**
     * Recursively renders an item's title indented by four spaces per level, for example eight
     * spaces at level 2; each child's block is followed by one more line break.
     */
    public static String buildItem(EPubCatalogItem item, int level) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < level; i++) {
            builder.append("    ");
        }

        builder.append(item.text).append("\n");
        if (ListUtils.isNotEmpty(item.children)) {
            for (EPubCatalogItem child : item.children) {
                builder.append(buildItem(child, level + 1)).append("\n");
            }
        }
        return builder.toString();
    }
}
