/*
 * Reads an NCX table of contents, streamed through an IEPubItemReader, into a tree of NavPoint
 * objects and a map keyed by play order. parse() resets the collections, the stack and the read
 * state, then an XMLParser feeds tags and text into xmlTagStart, xmlTagEnd and xmlData. readState
 * moves through none, navMap, navPoint, navLabel and text, while pointerStack holds the chain of
 * open navPoints. Each new point becomes a child of the top of the stack, or a root if the stack
 * is empty. Namespace prefixes are stripped from tag names before matching.
 */
package com.iflytek.epub.stream;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.iflytek.epub.bean.NavPoint;
import com.iflytek.epub.reader.BaseXMLReader;
import com.iflytek.epub.utils.Util;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * EPUB NCX文件读取器
 */
public class StreamNCXReader extends BaseXMLReader{
    private static final int READ_STATE_NONE = 0;
    private static final int READ_STATE_MAP = 1;
    private static final int READ_STATE_POINT = 2;
    private static final int READ_STATE_LABEL = 3;
    private static final int READ_STATE_TEXT = 4;

    private static final String TAG_NAVMAP = "navMap";
    private static final String TAG_NAVPOINT = "navPoint";
    private static final String TAG_NAVLABEL = "navLabel";
    private static final String TAG_TEXT = "text";
    private static final String TAG_CONTENT = "content";

    private SparseArray<NavPoint> navMap;
    private List<NavPoint> rootNavPoints;

    private int readState;
    /**
     * Counts the navPoints started so far. It is passed as the fallback when playOrder is parsed.
     */
    private int playIndex;
    private Stack<NavPoint> pointerStack;   // NavPoint stack

    private IEPubItemReader mReader;
    private String mNcxItemDir;
    private String mNcxEPubItemPath;

    public StreamNCXReader(IEPubItemReader reader, String ncxEPubItemPath) {
        this.mReader = reader;
        this.mNcxEPubItemPath = ncxEPubItemPath;
        // Every NavPoint receives this directory of the NCX item.
        this.mNcxItemDir = Util.getParent(ncxEPubItemPath);
    }

    /**
     * 解析NCX文件
     *
     * @return boolean
     */
    public boolean parse() {
        boolean result = false;
        super.prepare();
        pointerStack = new Stack<>();
        navMap = new SparseArray<>();
        rootNavPoints = new ArrayList<>();

        readState = READ_STATE_NONE;

        final XMLParser parser = new XMLParser();
        parser.setEPubReader(this);
        parser.init();
        boolean check = true;
        parser.checkParseBefore();

        // A missing item or a size of zero or less leaves result false with empty collections.
        InputStream iStream = mReader.getEPubItem(mNcxEPubItemPath);
        if (null != iStream) {
            long totalLen = mReader.getFileSize(mNcxEPubItemPath);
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

    public SparseArray<NavPoint> getNavMap() {
        return this.navMap;
    }

    private int parseOrder(Map<String, String> attributes) {
        // The order is taken from playOrder, with playIndex as the fallback value. For example, on
        // the first parse the third navPoint without playOrder gets order 2, since playIndex is
        // read before it is incremented.
        return NumberUtils.parseInt(attributeValue(attributes, "playOrder"), playIndex);
    }

    public List<NavPoint> getRootNavPoints() {
        return rootNavPoints;
    }

    private NavPoint getParent() {
        return pointerStack.empty() ? null : pointerStack.peek();
    }

    private NavPoint createNavPoint() {
        NavPoint parent = getParent();
        NavPoint navPoint = new NavPoint(parent, mNcxItemDir);
        if (null != parent) {
            parent.addChild(navPoint);
        } else {
            rootNavPoints.add(navPoint);
        }

        return navPoint;
    }

    @Override
    public void xmlTagStart(XmlElement e, String tag, Map<String, String> attributes) {
        // For example, ncx:navPoint becomes navPoint here.
        int index = tag.lastIndexOf(':');
        if (index >= 0) {
            tag = tag.substring(index + 1);
        }

        NavPoint nav;
        switch (readState) {
            case READ_STATE_NONE:
                if (TextUtils.equals(tag, TAG_NAVMAP)) {
                    readState = READ_STATE_MAP;
                }
                break;
            case READ_STATE_LABEL:
                if (TextUtils.equals(tag, TAG_TEXT)) {
                    readState = READ_STATE_TEXT;
                }
                break;
            case READ_STATE_MAP:
                if (TextUtils.equals(tag, TAG_NAVPOINT)) {
                    // level is the stack depth before this point is pushed, so a top-level point
                    // gets level 0 and its child gets level 1.
                    int order = parseOrder(attributes);
                    playIndex++;

                    int level = pointerStack.size();
                    nav = createNavPoint();
                    nav.level = level;
                    nav.order = order;

                    pointerStack.push(nav);
                    readState = READ_STATE_POINT;
                }
                break;
            case READ_STATE_POINT:
                // A nested navPoint is handled the same way as the first one, except that the
                // state is already POINT.
                if (TextUtils.equals(tag, TAG_NAVPOINT)) {
                    int order = parseOrder(attributes);
                    playIndex++;
                    int level = pointerStack.size();

                    nav = createNavPoint();
                    nav.order = order;
                    nav.level = level;

                    pointerStack.push(nav);
                } else if (TextUtils.equals(tag, TAG_NAVLABEL)) {
                    // From LABEL only a text element moves on to TEXT, and text data is collected
                    // only in that state.
                    readState = READ_STATE_LABEL;
                } else if (TextUtils.equals(tag, TAG_CONTENT)) {
                    // content sets the href of the innermost open point. A null decoded value
                    // leaves that href unchanged.
                    String src = attributeValue(attributes, "src");

                    String href = decodeHtmlUrl(src);
                    if (null != href) {
                        NavPoint topNav = pointerStack.peek();
                        topNav.contentHRef = href;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void xmlTagEnd(XmlElement e, String tag) {
        int index = tag.lastIndexOf(':');
        if (index >= 0) {
            tag = tag.substring(index + 1);
        }

        NavPoint top;
        switch (readState) {
            case READ_STATE_POINT:
                if (TextUtils.equals(tag, TAG_NAVPOINT)) {
                    top = pointerStack.peek();

                    // add empty title label
                    if (StringUtils.isBlank(top.text)) {
                        top.text = "...";
                    }

                    // Entries are keyed by order. Points that share an order overwrite each other
                    // in navMap but both stay in the tree. Points are added when they close, so a
                    // child enters the map before its parent.
                    navMap.put(top.order, top);

                    pointerStack.pop();
                    // After the outermost point closes, the state returns to MAP, ready for a
                    // sibling root. Otherwise parsing continues inside the parent point.
                    readState = pointerStack.empty() ? READ_STATE_MAP : READ_STATE_POINT;
                }else{
                    // Other end tags seen in the point state, such as content, only write a debug
                    // log.
                    Log.d("ncx_debug","got it");
                }
                break;
            case READ_STATE_LABEL:
                if (TextUtils.equals(tag, TAG_NAVLABEL)) {
                    readState = READ_STATE_POINT;
                }
                break;
            case READ_STATE_MAP:
                if (TextUtils.equals(tag, TAG_NAVMAP)) {
                    readState = READ_STATE_NONE;
                }
                break;
            case READ_STATE_TEXT:
                if (TextUtils.equals(tag, TAG_TEXT)) {
                    readState = READ_STATE_LABEL;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void xmlData(XmlElement e, String data) {
        // Only text inside navLabel/text is kept, and it is added to the innermost open point.
        if (readState != READ_STATE_TEXT) {
            return;
        }

        NavPoint p = pointerStack.peek();
        // Text split across callbacks is joined in order.
        p.text = (null == p.text) ? data : p.text + data;
    }
}
