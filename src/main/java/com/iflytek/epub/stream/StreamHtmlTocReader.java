/*
 * Builds a version-3 EPubCatalog from an XHTML navigation document streamed through an
 * IEPubItemReader. parse() resets the catalog and both stacks, then feeds the item in chunks to an
 * XMLParser whose callbacks land in xmlTagStart, xmlTagEnd and xmlData. statusStack tracks where
 * the parser is: body, the toc nav, ol, li, heading or link. itemStack tracks the open li items,
 * so nested ol/li lists become child items, and headings directly inside the nav become top-level
 * items. Text found in a link or heading is appended to the current item.
 */
package com.iflytek.epub.stream;

import android.text.TextUtils;

import com.iflytek.epub.model.EPubCatalog;
import com.iflytek.epub.model.EPubCatalogItem;
import com.iflytek.epub.reader.BaseXMLReader;
import com.iflytek.epub.utils.Util;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Stack;

/**
 * HTML格式Catalog目录文件读取器
 */
public class StreamHtmlTocReader extends BaseXMLReader {
    /**
     * These state codes are pushed on statusStack. An empty stack reads as STATUS_BEFORE_NAV.
     */
    public static final int STATUS_BEFORE_NAV = 1;
    public static final int STATUS_NAV = 2;
    public static final int STATUS_OL = 3;
    public static final int STATUS_LI = 4;
    public static final int STATUS_H = 5;
    public static final int STATUS_A = 6;


    private IEPubItemReader mReader;
    private String mEPubFileName;
    private String mEPubFileDir;

    private EPubCatalog catalog;
    private Stack<EPubCatalogItem> itemStack;   //临时记录栈
    private Stack<Integer> statusStack;

    public StreamHtmlTocReader(IEPubItemReader reader, String epubFileName) {
        this.mReader = reader;
        this.mEPubFileName = epubFileName;
        // Each link's href is passed to setHRef2 together with this directory of the navigation
        // document.
        this.mEPubFileDir = Util.getParent(epubFileName);
    }

    /**
     * 解析opf目录文件
     *
     * @return boolean
     */
    public boolean parse() {
        boolean result = false;
        // This fails before any state is reset, so getCatalog() keeps its previous value, which is
        // null on first use.
        if ((mReader == null) || StringUtils.isBlank(mEPubFileName)) {
            return result;
        }
        prepare();
        catalog = new EPubCatalog();
        catalog.setVersion(3);
        itemStack = new Stack<EPubCatalogItem>();
        statusStack = new Stack<Integer>();

        final XMLParser parser = initXMLParser();

        boolean check = true;
        parser.checkParseBefore();
        InputStream iStream = mReader.getEPubItem(mEPubFileName);
        // A missing item or a size of zero or less returns false and leaves the freshly created
        // catalog empty.
        if (null != iStream) {
            long totalLen = mReader.getFileSize(mEPubFileName);
            if (totalLen > 0) {
                try {
                    boolean ret = FileUtils.readFile(iStream, totalLen, new FileUtils.OnFileDataListener() {
                        @Override
                        public boolean onData(byte[] buffer, int offset, int length, boolean isFinish) {
                            return parser.parse(buffer, length, isFinish);
                        }
                    });
                    check = parser.checkParseAfter();
                    parser.close();
                    result = ret && check;
                } finally {
                    FileUtils.closeObj(iStream);
                }
            }
        }

        return result;
    }

    private XMLParser initXMLParser() {
        XMLParser parser = new XMLParser();
        parser.init();
        parser.setEPubReader(this);
        return parser;
    }

    @Override
    protected void xmlTagStart(XmlElement node, String name, Map<String, String> attrs) {
        int status = getStatus();
        // body pushes a state without checking the current one, and its end tag pops without a
        // check, so the two stay paired.
        if (TextUtils.equals(name, "body")) {
            statusStack.push(STATUS_BEFORE_NAV);
        } else if (TextUtils.equals(name, "nav")) {
            String navType = ListUtils.findFromMap(attrs, "epub:type");
            // A nav is entered only from the before-nav state, which also holds again after an
            // earlier nav has closed. It is taken when epub:type is absent or empty, or when toc
            // appears among its whitespace-separated tokens. For example, "landmarks" is skipped
            // and "toc other" is taken.
            if (status == STATUS_BEFORE_NAV && (TextUtils.isEmpty(navType)
                    || Arrays.asList(navType.trim().split("\\s+")).contains("toc"))) {
                statusStack.push(STATUS_NAV);
            }
        } else if (TextUtils.equals(name, "ol")) {
            //目录列表为ol标签
            if (status == STATUS_NAV || status == STATUS_LI || status == STATUS_H || status == STATUS_OL) {
                statusStack.push(STATUS_OL);

                if (!itemStack.isEmpty()) {
                    itemStack.peek().createChildren();
                }
            }
        } else if (TextUtils.equals(name, "li")) {
            //目录项
            if (status == STATUS_OL) {
                statusStack.push(STATUS_LI);

                EPubCatalogItem item = new EPubCatalogItem();
                // With no li open, the item goes to the catalog's top level; otherwise it becomes
                // a child of the enclosing li's item. Either way it is pushed, so nested items and
                // link text attach to it.
                if (itemStack.isEmpty()) {
                    catalog.addItem(item);
                    itemStack.push(item);
                } else {
                    itemStack.peek().addChild(item);
                    itemStack.push(item);
                }
            }
        } else if (StringUtils.isIn(name, H)) {
            //目录的第二种作为导航的形式，目录都是h标签
            if (status == STATUS_NAV) {
                // Heading items are added at the top level but never pushed on itemStack.
                // getCurrentItem() then reaches them as the catalog's last item.
                statusStack.push(STATUS_H);

                EPubCatalogItem item = new EPubCatalogItem();
                catalog.addItem(item);
            }
        } else if (TextUtils.equals(name, "a")) {
            // Only links inside an li or a heading set an href. Other links are ignored, and so is
            // their text.
            if (status == STATUS_LI || status == STATUS_H) {
                String href = ListUtils.findFromMap(attrs, "href");
                getCurrentItem().setHRef2(mEPubFileDir,href);
                statusStack.push(STATUS_A);
            }
        }
    }

    @Override
    protected void xmlTagEnd(XmlElement node, String name) {
        int status = getStatus();
        // Each end tag pops only when the top state is the one its start tag would have pushed, so
        // tags that were ignored when they opened are also ignored when they close.
        if (TextUtils.equals(name, "body")) {
            statusStack.pop();
        } else if (TextUtils.equals(name, "nav")) {
            if (status == STATUS_NAV) {
                statusStack.pop();
            }
        } else if (TextUtils.equals(name, "ol")) {
            if (status == STATUS_OL) {
                statusStack.pop();
            }
        } else if (TextUtils.equals(name, "li")) {
            if (status == STATUS_LI) {
                statusStack.pop();
                // Closing an li also ends its item, so later sibling li elements attach to the
                // parent item again.
                itemStack.pop();
            }
        } else if (StringUtils.isIn(name, H)) {
            if (status == STATUS_H) {
                statusStack.pop();
            }
        } else if (TextUtils.equals(name, "a")) {
            if (status == STATUS_A) {
                statusStack.pop();
            }
        }
    }

    private int getStatus() {
        return statusStack.isEmpty() ? STATUS_BEFORE_NAV : statusStack.peek();
    }

    @Override
    protected void xmlData(XmlElement node, String data) {
        int status = getStatus();
        // Text directly inside a heading, or inside a link, is appended. An a inside a heading
        // pushes STATUS_A, so its text is added only once.
        if (status == STATUS_A || status == STATUS_H) {
            getCurrentItem().appendText(data);
        }
    }

    private EPubCatalogItem getCurrentItem() {
        // When no li is open this falls back to the last top-level item, which is how heading
        // items receive their text and href.
        return itemStack.isEmpty() ? catalog.getLastItem() : itemStack.peek();
    }

    public EPubCatalog getCatalog() {
        return catalog;
    }

    private static final String[] H = {"h1", "h2", "h3", "h4", "h5", "h6"};
}
