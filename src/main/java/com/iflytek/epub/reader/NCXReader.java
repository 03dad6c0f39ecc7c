/*
 * Parses an NCX table-of-contents file into a tree of NavPoint objects, kept both as a list of
 * top-level points and as a SparseArray keyed by play order. Start and end tag callbacks drive a
 * state machine that tracks outside navMap, inside navMap, inside a navPoint, inside its navLabel
 * and inside its text. A stack of open navPoints supplies each new point's parent and depth.
 * Character data is kept only in the text state, and parse must run before the getters return
 * filled results.
 */
package com.iflytek.epub.reader;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.iflytek.epub.bean.NavPoint;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 
 * 解析NCX文件，目录(超链接)树
 * 
 */
public class NCXReader extends BaseXMLReader {

	/**
	 * Each state is one level deeper than the last: an opening tag moves one state in and its
	 * closing tag moves back. navPoint can nest, so its depth is tracked by the stack rather than
	 * by the state.
	 */
	private final static int READ_STATE_NONE = 0;
	private final static int READ_STATE_MAP = 1;
	private final static int READ_STATE_POINT = 2;
	private final static int READ_STATE_LABEL = 3;
	private final static int READ_STATE_TEXT = 4;

	private final static String TAG_NAVMAP = "navMap";
	private final static String TAG_NAVPOINT = "navPoint";
	private final static String TAG_NAVLABEL = "navLabel";
	private final static String TAG_CONTENT = "content";
	private final static String TAG_TEXT = "text";

	/**
	 * 目录文件路径(.ncx)
	 */
	private String ncxFile;
	/**
	 * Directory that holds the NCX file; it is handed to every NavPoint that gets created.
	 */
	private String filePath;

	private int readState;

	private Stack<NavPoint> pointerStack;
	/**
	 * order - NavPoint
	 */
	private SparseArray<NavPoint> navMap;
	/**
	 * root navPoint
	 */
	private List<NavPoint> rootNavPoints;

	public NCXReader(File file) {
		this.ncxFile = file.getAbsolutePath();
		this.filePath = file.getParent();
	}

	/**
	 * Resets the stack, map, root list and state before reading, so a second call builds fresh
	 * results. The XMLParser is fed the file in chunks through the listener.
	 */
	public boolean parse() {
		super.prepare();
		pointerStack = new Stack<NavPoint>();
		navMap = new SparseArray<NavPoint>();
		rootNavPoints = new ArrayList<NavPoint>();
		readState = READ_STATE_NONE;
		final XMLParser parser = new XMLParser();
		parser.setEPubReader(this);
		parser.init();
		parser.checkParseBefore();
		boolean r1 = FileUtils.readFile(ncxFile, new FileUtils.OnFileDataListener() {

			@Override
			public boolean onData(byte[] data, int offset, int length,
					boolean isAsset) {
				return parser.parse(data, length, isAsset);
			}
		});
		boolean r2 = parser.checkParseAfter();
		parser.close();
		return r1 && r2;
	}

	public SparseArray<NavPoint> getNavMap() {
		return navMap;
	}

	/**
	 * Counts navPoint start tags. Its value before the increment is the fallback order for a
	 * navPoint that has no usable playOrder. For example, on a fresh count a first navPoint with
	 * playOrder="5" gets 5, and a second one without playOrder gets 1.
	 */
	private int playIndex;

	private int parseOrder(Map<String, String> atts) {
		return NumberUtils.parseInt(attributeValue(atts, "playOrder"),
				playIndex);
	}

	public List<NavPoint> getRootNavPoints() {
		return rootNavPoints;
	}

	private NavPoint getParent() {
		return pointerStack.empty() ? null : pointerStack.peek();
	}

	/**
	 * Links the new point to the innermost open navPoint, or to the root list when none is open.
	 * It does not push the point; the caller does that after setting level and order.
	 */
	private NavPoint createNavPoint() {
		NavPoint parent = getParent();
		NavPoint point = new NavPoint(parent, filePath);
		if (parent != null) {
			parent.addChild(point);
		} else {
			rootNavPoints.add(point);
		}
		return point;
	}

	@Override
	public void xmlTagStart(XmlElement tag, String name, Map<String, String> atts) {
		// Strips any namespace prefix, so "ncx:navPoint" is matched as "navPoint".
		int index = name.lastIndexOf(':');
		if (index >= 0)
			name = name.substring(index + 1);

		switch (readState) {
		case READ_STATE_NONE:
			if (TextUtils.equals(name, TAG_NAVMAP))
				readState = READ_STATE_MAP;
			break;

		case READ_STATE_MAP:
			if (TextUtils.equals(name, TAG_NAVPOINT)) {
				int order = parseOrder(atts);
				playIndex++;
				// Depth is the stack size before the push, so a top-level point gets level 0 and
				// its child gets level 1.
				int level = pointerStack.size();
				NavPoint point = createNavPoint();
				point.level = level;
				point.order = order;
				pointerStack.push(point);
				readState = READ_STATE_POINT;
			}
			break;

		case READ_STATE_POINT:
			// A navPoint directly inside another one takes the same steps as a top-level point,
			// but the state stays POINT.
			if (TextUtils.equals(name, TAG_NAVPOINT)) {
				int order = parseOrder(atts);
				playIndex++;
				int level = pointerStack.size();
				NavPoint point = createNavPoint();
				point.order = order;
				point.level = level;
				pointerStack.push(point);
			} else if (TextUtils.equals(name, TAG_NAVLABEL)) {
				readState = READ_STATE_LABEL;
			} else if (TextUtils.equals(name, TAG_CONTENT)) {
				// Attaches the decoded src to the innermost open navPoint; a null decode leaves
				// any earlier href in place.
				String href = attributeValue(atts, "src");
				String temp = decodeHtmlUrl(href);
				if (temp != null)
					pointerStack.peek().contentHRef = temp;
			}
			break;

		case READ_STATE_LABEL:
			if (TextUtils.equals(name, TAG_TEXT)) {
				readState = READ_STATE_TEXT;
			}
			break;

		}
	}

	@Override
	public void xmlTagEnd(XmlElement tag, String name) {
		int index = name.lastIndexOf(':');
		if (index >= 0)
			name = name.substring(index + 1);

		switch (readState) {
		case READ_STATE_MAP:
			if (TextUtils.equals(name, TAG_NAVMAP))
				readState = READ_STATE_NONE;
			break;

		case READ_STATE_POINT:
			if (TextUtils.equals(name, TAG_NAVPOINT)) {
				// A point whose label gave no text gets "...", so every mapped point has a display
				// string.
				NavPoint point = pointerStack.peek();
				if (StringUtils.isBlank(point.text))
					point.text = "...";
				// SparseArray.put replaces an existing key. If two points share an order, only the
				// one closed last stays in navMap, though both remain in the tree.
				navMap.put(point.order, point);
				pointerStack.pop();
				// Closing the outermost navPoint returns to MAP so a sibling top-level point can
				// start; otherwise the parent point becomes current again.
				readState = pointerStack.empty() ? READ_STATE_MAP
						: READ_STATE_POINT;
			} else {
				// Any other closing tag in this state, such as content, changes nothing.
				Log.d("fgtian", "got it");
			}
			break;

		case READ_STATE_LABEL:
			if (TextUtils.equals(name, TAG_NAVLABEL))
				readState = READ_STATE_POINT;
			break;

		case READ_STATE_TEXT:
			if (TextUtils.equals(name, TAG_TEXT))
				readState = READ_STATE_LABEL;
			break;

		}
	}

	@Override
	public void xmlData(XmlElement element, String data) {
		switch (readState) {
		// Only character data inside a navLabel's text element is kept; data in any other state is
		// dropped.
		case READ_STATE_TEXT: {
			// Text split across callbacks is joined in order.
			NavPoint point = pointerStack.peek();
			point.text = (null == point.text) ? data : point.text + data;
		}
			break;

		}
	}

}
