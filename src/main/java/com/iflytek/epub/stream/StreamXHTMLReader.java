/*
 * Turns one XHTML item of an EPUB into a list of paragraphs made of text, image, horizontal-space
 * and empty-line elements, driven by callbacks from an XMLParser. parse() fetches the item's bytes
 * through the IEPubItemReader and feeds them to the parser in chunks, and the parser calls back
 * into xmlTagStart, xmlData and xmlTagEnd. Each start tag other than br pushes a BaseEntry,
 * cascades default, inherited, stylesheet, style-block and inline CSS onto it, and then runs the
 * tag's action from a static table shared by all instances. Text is buffered in textBuilder and
 * becomes a plain-text element only when a tag boundary, a paragraph change or a link change
 * flushes it. The public helpers called by tag actions rely on the paragraph list and the entry,
 * padding, link and corner stacks that parse() creates, so they work only during a parse.
 */
package com.iflytek.epub.stream;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.epub.css.CSSSelector;
import com.iflytek.epub.css.DefaultCSSEntry;
import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.epub.css.HMCSSParser;
import com.iflytek.epub.reader.NamePredicate;
import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.epub.reader.xhtml.entry.BaseEntry;
import com.iflytek.epub.reader.xhtml.entry.VideoEntry;
import com.iflytek.epub.reader.xhtml.model.HMEmptyLineElement;
import com.iflytek.epub.reader.xhtml.model.HMHorizontalSpaceElement;
import com.iflytek.epub.reader.xhtml.model.HMHyperlink;
import com.iflytek.epub.reader.xhtml.model.HMImageElement;
import com.iflytek.epub.reader.xhtml.model.HMParagraph;
import com.iflytek.epub.reader.xhtml.model.HMParagraphElement;
import com.iflytek.epub.reader.xhtml.model.HMPlainTextElement;
import com.iflytek.epub.stream.tagaction.XHTMLBlockQuoteAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagBodyAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagControlAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagHyperlinkAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagImageAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagItemAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagLinkAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagListAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagParagraphAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagParagraphWithControlAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagPreAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagPseudoSectionAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagSourceAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagStyleAction;
import com.iflytek.epub.stream.tagaction.XHTMLTagVideoAction;
import com.iflytek.epub.stream.tagaction.XHTMLTextModeTagAction;
import com.iflytek.epub.utils.Util;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.bean.UnitSize;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * xhtml解析
 */
public class StreamXHTMLReader extends BaseXHTMLReader {

	public static final String TAG = "XHTMLReader";

	/**
	 * Passed as the tag name to applyTagStyles so that rules written for the universal selector
	 * are looked up for every element.
	 */
	public static final String ANY = "*";

	/**
	 * Passed as the missing half of the tag/class pair to applyTagStyles, so one call looks up
	 * rules by tag alone and another by class alone.
	 */
	public static final String EMPTY = "";

	/**
	 * XHTML读取当前状态为读取正常的文本
	 */
	public static final int XHTML_READ_BODY = 2;

	/**
	 * XHTML读取当前状态为读取CSS样式文本
	 */
	public static final int XHTML_READ_STYLE = 1;

	/**
	 * XHTML读取当前状态为读取无需处理的文本
	 */
	public static final int XHTML_READ_NOTHING = 0;

	/**
	 * xmlData falls into its default branch for this state, so character data is ignored, just as
	 * in XHTML_READ_NOTHING.
	 */
	public static final int XHTML_READ_VIDEO = 3;

	/**
	 * 当前应用的Action
	 */
	private static Map<String, XHTMLTagAction> actionMap;

	/**
	 * Built-in styles per lower-case tag name (headings, strong, b, em, i, cite, dfn, strike).
	 * xmlTagStart applies them before any inherited or document CSS. Like actionMap, the map is
	 * static and shared by all readers.
	 */
	private static Map<String, HMCSSEntry> defaultStyleMap;

	/**
	 * 是否预先格式化
	 */
	private boolean isFormatted = false;

	/**
	 * 当前读取状态
	 */
	private int readState = XHTML_READ_NOTHING;

	/**
	 * 段落列表
	 */
	public List<HMParagraph> paragraphs = null;

	/**
	 * 当前段落
	 */
	public HMParagraph curParagraph;

	/**
	 * Rules from style elements inside this document, accumulated by parseBlockCSS. applyTagStyles
	 * consults this table after the stylesheet tables.
	 */
	public Map<CSSSelector, HMCSSEntry> blockCSSStyleTable;

	/**
	 * One selector table per linked stylesheet, in the order parseFileCSS read them.
	 */
	public List<Map<CSSSelector, HMCSSEntry>> fileCSSStyleTable;

	/**
	 * Directory of this XHTML item. Stylesheet URIs and hrefs are resolved against it.
	 */
	public String mFileDir;

	/**
	 * Source of item streams and file sizes. parse() and parseFileCSS do nothing when it is null.
	 */
	private IEPubItemReader mReader;

	/**
	 * Markers pushed by pushCorner and popped by popCorner. flushText hands the current stack to
	 * every text element it creates.
	 */
	public Stack<Integer> cornerStack;

	/**
	 * Text collected by addData that has not yet been turned into an element. flushText empties
	 * it.
	 */
	private StringBuilder textBuilder;

	/**
	 * Besides storing the reader and the file location, the constructor refills the shared static
	 * action and default-style tables. The per-parse state is created only when parse() runs.
	 */
	public StreamXHTMLReader(IEPubItemReader reader, String xhtmlFileName) {
		this.mReader = reader;
		this.mXhtmlFileName = xhtmlFileName;
		this.mFileDir = Util.getParent(xhtmlFileName);
		initActionMap(this);
	}

	/**
	 * Parses CSS text found inside a style element; the result is merged into any earlier block
	 * table, later rules winning.
	 */
	public void parseBlockCSS(String cssStyle) {
		if (StringUtils.isBlank(cssStyle)) {
			return;
		}
		// The reader is handed to the CSS parser, presumably so that rules such as imports can
		// load other items.
		EPubCSSReader get = new EPubCSSReader(mReader);
		HMCSSParser parser = new HMCSSParser();
		Map<CSSSelector, HMCSSEntry> table = parser.parseFileString(get, mXhtmlFileName, cssStyle);
		if (blockCSSStyleTable == null) {
			blockCSSStyleTable = table;
		} else if (table != null) {
			// The earlier table is copied before merging, so the map returned by the first parse
			// is not changed in place. Where a selector appears in both tables, the newer entry
			// replaces the older one.
			Map<CSSSelector, HMCSSEntry> merged = new HashMap<CSSSelector, HMCSSEntry>(blockCSSStyleTable);
			merged.putAll(table);
			blockCSSStyleTable = merged;
		}
	}

	/**
	 * Resolves the URI against the document's directory, reads the whole stylesheet and appends
	 * its selector table to fileCSSStyleTable. A blank URI, a missing item or blank content adds
	 * nothing. Any Throwable from reading or parsing is logged and swallowed, so one bad
	 * stylesheet does not stop the chapter. The stream is closed in every case.
	 */
	public void parseFileCSS(String uri) {
		if (StringUtils.isBlank(uri) || mReader == null) {
			return;
		}
		String cssFileName = Util.urlDecodePath(mFileDir, uri);
		InputStream input = mReader.getEPubItem(cssFileName);
		if (input == null) {
			return;
		}
		try {
			String css = FileUtils.readString(input);
			if (StringUtils.isBlank(css)) {
				return;
			}
			Logging.d(TAG, "开始解析CSS：" + cssFileName);
			EPubCSSReader get = new EPubCSSReader(mReader);
			HMCSSParser parser = new HMCSSParser();
			Map<CSSSelector, HMCSSEntry> result = parser.parseFileString(get, cssFileName, css);
			if (result != null) {
				if (fileCSSStyleTable == null) {
					fileCSSStyleTable = new ArrayList<>();
				}
				fileCSSStyleTable.add(result);
				// Only writes log output. The parsed table is not changed.
				checkCSS(result);
			}
		} catch (Throwable e) {
			Logging.e(TAG, "parseFileCSS error", e);
		} finally {
			FileUtils.closeObj(input);
		}
	}

	/**
	 * Gathers the rules whose selector key weakly equals a selector built from the given tag and
	 * class. With fileCss set, it searches every stylesheet table in the order they were added;
	 * otherwise it searches the style-block table. It returns null when there is no table to
	 * search, and an empty list when tables exist but nothing matches.
	 */
	private List<Map.Entry<CSSSelector, HMCSSEntry>> entryList(String tagName, String clsName, boolean fileCss) {

		List<Map<CSSSelector, HMCSSEntry>> tables = new ArrayList<>();
		if (fileCss) {
			if (ListUtils.isNotEmpty(fileCSSStyleTable)) {
				tables.addAll(fileCSSStyleTable);
			}
		} else {
			if (blockCSSStyleTable != null) {
				tables.add(blockCSSStyleTable);
			}
		}
		if (ListUtils.isEmpty(tables)) {
			return null;
		}

		CSSSelector css = new CSSSelector(tagName, clsName);
		List<Map.Entry<CSSSelector, HMCSSEntry>> result = new ArrayList<>();
		for (Map<CSSSelector, HMCSSEntry> table : tables) {
			Set<Map.Entry<CSSSelector, HMCSSEntry>> set = table.entrySet();
			for (Map.Entry<CSSSelector, HMCSSEntry> entry : set) {
				CSSSelector key = entry.getKey();
				if (key.weakEquals(css)) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Fills the two static maps under the class lock. The keys are lower-case because xmlTagStart
	 * and xmlTagEnd look tags up by their lower-cased name. A map is recreated only when it is
	 * null or empty; otherwise every constructor call overwrites the same keys with fresh action
	 * objects.
	 */
	private static void initActionMap(StreamXHTMLReader reader) {
		synchronized (StreamXHTMLReader.class) {
			if (actionMap == null || actionMap.isEmpty()) {
				actionMap = new HashMap<>();
			}

			if (defaultStyleMap == null || defaultStyleMap.isEmpty()) {
				defaultStyleMap = new HashMap<>();
			}

			actionMap.put("body", new XHTMLTagBodyAction());
			actionMap.put("aside", new XHTMLTagPseudoSectionAction());
			actionMap.put("style", new XHTMLTagStyleAction());
			// Block-level tags share XHTMLTagParagraphAction. Headings instead use the variant
			// that also applies a text mode, and div, dt, td and th (below) use the paragraph
			// action with mode NONE.
			actionMap.put("p", new XHTMLTagParagraphAction(XHTMLTextModeTagAction.XHTML_TAG_P));
			actionMap.put("h1",
					new XHTMLTagParagraphWithControlAction(XHTMLTextModeTagAction.H1));
			actionMap.put("h2",
					new XHTMLTagParagraphWithControlAction(XHTMLTextModeTagAction.H2));
			actionMap.put("h3",
					new XHTMLTagParagraphWithControlAction(XHTMLTextModeTagAction.H3));
			actionMap.put("h4",
					new XHTMLTagParagraphWithControlAction(XHTMLTextModeTagAction.H4));
			actionMap.put("h5",
					new XHTMLTagParagraphWithControlAction(XHTMLTextModeTagAction.H5));
			actionMap.put("h6",
					new XHTMLTagParagraphWithControlAction(XHTMLTextModeTagAction.H6));

			defaultStyleMap.put("h1", DefaultCSSEntry.h1());
			defaultStyleMap.put("h2", DefaultCSSEntry.h2());
			defaultStyleMap.put("h3", DefaultCSSEntry.h3());
			defaultStyleMap.put("h4", DefaultCSSEntry.h4());
			defaultStyleMap.put("h5", DefaultCSSEntry.h5());
			defaultStyleMap.put("h6", DefaultCSSEntry.h6());

			actionMap.put("ol", new XHTMLTagListAction(XHTMLTagListAction.LIST_TYPE_OL));
			actionMap.put("ul", new XHTMLTagListAction(XHTMLTagListAction.LIST_TYPE_UL));
			actionMap.put("li", new XHTMLTagItemAction());
			actionMap.put("strong", new XHTMLTagControlAction(XHTMLTextModeTagAction.STRONG));
			defaultStyleMap.put("strong", DefaultCSSEntry.strong());
			actionMap.put("b", new XHTMLTagControlAction(XHTMLTextModeTagAction.BOLD));
			defaultStyleMap.put("b", DefaultCSSEntry.b());
			actionMap.put("em", new XHTMLTagControlAction(XHTMLTextModeTagAction.EMPHASIS));
			defaultStyleMap.put("em", DefaultCSSEntry.em());
			actionMap.put("i", new XHTMLTagControlAction(XHTMLTextModeTagAction.ITALIC));
			defaultStyleMap.put("i", DefaultCSSEntry.i());
			actionMap.put("code", new XHTMLTagControlAction(XHTMLTextModeTagAction.CODE));
			actionMap.put("tt", new XHTMLTagControlAction(XHTMLTextModeTagAction.CODE));
			actionMap.put("kbd", new XHTMLTagControlAction(XHTMLTextModeTagAction.CODE));
			actionMap.put("var", new XHTMLTagControlAction(XHTMLTextModeTagAction.CODE));
			actionMap.put("samp", new XHTMLTagControlAction(XHTMLTextModeTagAction.CODE));

			actionMap.put("cite", new XHTMLTagControlAction(XHTMLTextModeTagAction.CITE));

			defaultStyleMap.put("cite", DefaultCSSEntry.cite());
			actionMap.put("sub", new XHTMLTagControlAction(XHTMLTextModeTagAction.SUB));
			actionMap.put("sup", new XHTMLTagControlAction(XHTMLTextModeTagAction.SUP));
			actionMap.put("dd", new XHTMLTagControlAction(XHTMLTextModeTagAction.DEFINITION_DESCRIPTION));
			actionMap.put("dfn", new XHTMLTagControlAction(XHTMLTextModeTagAction.DEFINITION));
			defaultStyleMap.put("dfn", DefaultCSSEntry.dfn());
			actionMap.put("strike", new XHTMLTagControlAction(XHTMLTextModeTagAction.STRIKETHROUGH));
			defaultStyleMap.put("strike", DefaultCSSEntry.strike());
			actionMap.put("a", new XHTMLTagHyperlinkAction());
			// img and object share the image action and differ only in the attribute that holds
			// the path: src for img, data for object.
			actionMap.put("img", new XHTMLTagImageAction("src"));
			actionMap.put("object", new XHTMLTagImageAction("data"));
			{
				// The image tag takes its path from an href attribute in the XLink namespace, so
				// it is matched by namespace plus local name instead of a plain attribute name.
				// The predicate is built with the reader passed in here.
				NamePredicate.FullNamePredicate predicate = new NamePredicate.FullNamePredicate(reader,
						"http://www.w3.org/1999/xlink", "href");
				actionMap.put("image", new XHTMLTagImageAction(predicate));
			}

			actionMap.put("div", new XHTMLTagParagraphAction(XHTMLTextModeTagAction.NONE));
			actionMap.put("dt",
					new XHTMLTagParagraphAction(XHTMLTextModeTagAction.NONE, 1));
			actionMap.put("link", new XHTMLTagLinkAction());

			actionMap.put("blockquote", new XHTMLBlockQuoteAction());

			actionMap.put("pre", new XHTMLTagPreAction());

			actionMap.put("td",
					new XHTMLTagParagraphAction(XHTMLTextModeTagAction.NONE));
			actionMap.put("th",
					new XHTMLTagParagraphAction(XHTMLTextModeTagAction.NONE));

			actionMap.put("video", new XHTMLTagVideoAction());
			actionMap.put("source", new XHTMLTagSourceAction());
		}
	}

	/**
	 * Returns null for tags that have no action. Such tags still receive styles, and can still
	 * open a paragraph through display:block in xmlTagStart and xmlTagEnd.
	 */
	private static XHTMLTagAction getAction(StreamXHTMLReader reader, String nodeName) {
		synchronized (StreamXHTMLReader.class) {
			if (actionMap == null) {
				initActionMap(reader);
			}
			return actionMap.get(nodeName);
		}
	}

	/**
	 * Resolves a link target relative to the folder of this XHTML item, not the package root.
	 */
	@Override
	public String getHrefPath(String href) {
		return Util.urlDecodePath(mFileDir, href);
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	/**
	 * 记录实体
	 */
	private Stack<BaseEntry> entryStack;

	private Stack<Integer> paddingStack;

	private Stack<HMHyperlink> linkStack;

	/**
	 * 根实体
	 */
	private BaseEntry rootEntry;

	public VideoEntry videoEntry;

	/**
	 * 初始化解析XHTML开始前的一些初始化
	 */
	private void initBeforeParse() {
		super.prepare();
		paragraphs = new ArrayList<>(); // 章节段落
		curParagraph = new HMParagraph(); // 当前解析段落
		isFormatted = false; // 是否预先格式化文本
		entryStack = new Stack<>(); // 实体栈
		listNumStack = new Stack<>(); // 列表标签编号栈
		paddingStack = new Stack<>();
		linkStack = new Stack<>(); // 记录a链接的栈
		cornerStack = new Stack<>(); // 记录上角标的栈
		textBuilder = new StringBuilder();
	}

	private XMLParser initXMLParser() {
		XMLParser parser = new XMLParser();
		parser.init();
		parser.setEPubReader(this); // 设置epub读取对象
		return parser;
	}

	/**
	 * Walks the paragraphs from the last one backwards and returns true at the first paragraph
	 * that has a space or ends with an empty line. Paragraphs that meet neither test are skipped,
	 * and the walk continues to earlier ones.
	 */
	private boolean hasEmptyLine() {
		boolean hasEmptyLine = false;
		final int size = paragraphs.size();
		for (int i = size - 1; i >= 0; i--) {
			HMParagraph paragraph = paragraphs.get(i);
			if (paragraph.hasSpace()) {
				hasEmptyLine = true;
				break;
			}

			if (paragraph.isLastEmptyLine()) {
				hasEmptyLine = true;
				break;
			}
		}
		return hasEmptyLine;
	}

	/**
	 * XHTML解析
	 */
	public boolean parse() {
		// 检测是否有读写关联类
		if (mReader == null || StringUtils.isBlank(mXhtmlFileName)) {
			return false;
		}

		InputStream input = mReader.getEPubItem(mXhtmlFileName);
		if (input == null) {
			return false;
		}

		// The byte count tells FileUtils.readFile when it has reached the end. A size of zero or
		// an unknown size is treated as failure before any state is reset.
		long fileSize = mReader.getFileSize(mXhtmlFileName);
		if (fileSize <= 0) {
			return false;
		}

		boolean result;
		try {
			// The state must be reset before the parser starts calling back, because the callbacks
			// peek at entryStack and append to paragraphs.
			initBeforeParse();
			final XMLParser parser = initXMLParser();
			parser.checkParseBefore();

			// Each chunk goes straight to the XMLParser. isFileEnd marks the last chunk, so the
			// parser can finish pending data.
			result = FileUtils.readFile(input, fileSize, new FileUtils.OnFileDataListener() {
				@Override
				public boolean onData(byte[] buffer, int offset, int length, boolean isFileEnd) {
					return parser.parse(buffer, length, isFileEnd);
				}
			});

			// Drops null and empty paragraphs, for example one that was opened after the last
			// block closed but never received an element.
			paragraphs = ListUtils.filter(paragraphs, new ListUtils.Check<HMParagraph>() {
				@Override
				public boolean check(HMParagraph element, int index) {
					return element != null && !element.isEmpty();
				}
			});
			if (paragraphs == null) {
				paragraphs = new ArrayList<>();
			}
			// Debug logging only. The paragraphs are not modified here.
			int i = 0;
			for (HMParagraph p : paragraphs) {
				if (p.isElementEmpty()) {
					Logging.d(TAG, "空元素列表: " + i);
				} else {
					for (HMParagraphElement e : p.elements) {
						Logging.d(TAG, "元素：[" + i + "]: " + e);
					}
				}
				i++;
			}
			// The result is true only when both the chunked read and the parser's final check
			// succeed. The parser is closed before the result is decided.
			boolean checkParseAfter = parser.checkParseAfter();
			parser.close();
			if (!result || !checkParseAfter) {
				result = false;
			}
		} finally {
			FileUtils.closeObj(input);
		}
		return result;
	}

	/**
	 * 处理一段正文文本
	 */
	public void processText(BaseEntry curEntry, String text) {
		if (text == null) {
			return;
		}

		// Non-formatted text has its leading whitespace stripped. Formatted text turns a leading
		// CR or LF into a paragraph break with an empty line, and turns leading Unicode space
		// characters into one fixed horizontal-space element. Example for formatted "\n   abc":
		// restartParagraph(true) runs, localStart becomes 1 and length 6; newstart moves to 4;
		// addFixedHSpace(3) runs; and "abc" (chars 4 to 7) is buffered.
		StringBuilder buffer = new StringBuilder(text);
		int length = buffer.length();
		if (length <= 0) {
			return;
		}
		char[] chars = new char[length];
		buffer.getChars(0, length, chars, 0);
		int localStart = 0;
		// Example for non-formatted "  abc": the loop stops at index 2, leaving localStart 2 and
		// length 3, so "abc" is taken unless the continuation rule below restores the spaces.
		if (!isFormatted) {
			// 跳过开始首字符首部的空字符
			while (localStart < length) {
				char ch = chars[localStart];
				if (!Character.isSpaceChar(ch) && !Character.isWhitespace(ch)) {
					break;
				}
				++localStart;
			}
			length -= localStart;
		} else {
			// 如果开头部分内容，并且是换行，则重启一段
			if (chars[0] == '\r' || chars[0] == '\n') {
				restartParagraph(true);
				++localStart;
				--length;
			}

			// 新的开始
			int newstart = localStart;
			// This loop tests only isSpaceChar, so tabs and line breaks after the first character
			// stay in the text instead of becoming horizontal space.
			while (newstart - localStart < length) {
				char ch = chars[newstart];
				if (!Character.isSpaceChar(ch)) {
					break;
				}
				++newstart;
			}
			addFixedHSpace(newstart - localStart);
			length -= newstart - localStart;
			localStart = newstart;
		}

		// Non-formatted text made only of whitespace ends here with length 0 and adds nothing, so
		// whitespace between block tags does not create paragraphs.
		if (length != 0) {
			// 准备添加一段文本信息
			if (!paragraphIsOpen()) {
				beginParagraph(true);
			}
			// Unformatted text that follows text of the same paragraph keeps its leading space,
			// which separates it from the previous word.
			if (!isFormatted && (textBuilder.length() > 0
					|| ListUtils.getLastItem(curParagraph.elements) instanceof HMPlainTextElement)) {
				length += localStart;
				localStart = 0;
			}
			String txt = buffer.substring(localStart, localStart + length);
			addData(txt);
		}
	}

	@Override
	public void xmlTagStart(XmlElement parent, String tagName, Map<String, String> attrMap) {
		// br never gets an entry. It becomes a paragraph break with an empty line, and xmlTagEnd
		// returns early for it, which keeps entryStack balanced.
		Log.d(TAG, "正在处理标签： " + tagName);
		final String lowerTag = tagName.toLowerCase();
		BaseEntry parentEntry = null;
		if (!entryStack.isEmpty()) {
			parentEntry = entryStack.peek();
		}

		if (TextUtils.equals(lowerTag, "br")) {
			// 开始分段
			restartParagraph(true);
		} else {
			// 清空正文内容到段落
			flushText();

			BaseEntry curEntry = new BaseEntry(parentEntry, lowerTag, attrMap);
			Log.d("devuser-idlist", "[" + lowerTag + "]: " + curEntry.buildIdList());
			// The first entry of the document becomes the root.
			if (parentEntry == null) {
				rootEntry = curEntry;
			}
			List<String> clazzList = curEntry.getClazzList();
			curEntry.setIdRef(mXhtmlFileName);
			entryStack.push(curEntry);

			// 设定默认样式
			curEntry.applyStyle(defaultStyleMap.get(lowerTag), false);
			if (parentEntry != null && parentEntry.style != null) {
				// 从上一层继承的样式
				curEntry.applyStyle(parentEntry.style.inherited(), true);
			}

			// 存在通配符的情况下
			applyTagStyles(ANY, EMPTY);
			applyTagStyles(lowerTag, EMPTY);
			if (clazzList != null) {
				for (String clazz : clazzList) {
					if (StringUtils.isBlank(clazz)) {
						continue;
					}
					applyTagStyles(EMPTY, clazz);
					applyTagStyles(lowerTag, clazz);
				}
			}

			String cssStyle = curEntry.cssStyle;
			if (StringUtils.isNotBlank(cssStyle)) {
				// The inline style attribute is parsed into a table, and every value in it is
				// applied to the new entry.
				Map<CSSSelector, HMCSSEntry> table = new HMCSSParser().parseAttr(cssStyle);
				applyStyleTable(table);
			}

			// 调用相应标签的开始事件
			XHTMLTagAction action = getAction(this, lowerTag);
			if (action != null && action.isEnabled(readState)) {
				action.doAtStart(this, attrMap);
			}

			// 如果该节点有块元素需要被显示，则生成一个段落
			if (curEntry.style != null && curEntry.style.myDisplayCode == HMCSSEntry.DC_BLOCK) {
				restartParagraph(false);
			}
		}
	}

	@Override
	public void xmlTagEnd(XmlElement parent, String tagName) {
		final String lowerTag = tagName.toLowerCase();
		Log.d(TAG, "标签结束：" + lowerTag);
		if (TextUtils.equals(lowerTag, "br")) {
			return;
		}

		// 获取当前的实体
		BaseEntry curEntry = entryStack.peek();

		// 执行当前节点结束的事件
		XHTMLTagAction action = getAction(this, lowerTag);
		// The end action runs before buffered text is flushed. A block element then closes its
		// paragraph; an inline element flushes its text into the current paragraph, keeping its
		// own style.
		if (action != null && action.isEnabled(readState)) {
			action.doAtEnd(this);
		}
		// 清空当前缓冲区
		if (curEntry.style != null && curEntry.style.displayCode() == HMCSSEntry.DC_BLOCK) {
			// 如果为块级节点，结束时添加一个段落
			restartParagraph(false);
		} else {
			// 否则添加到当前段落
			flushText();
		}

		// 如果设定了段落后间距，则设定为指定值
		if (curEntry.style != null
				&& curEntry.style.isFeatureSupported(HMCSSEntry.LENGTH_SPACE_AFTER)) {
			// Space-after goes to the last paragraph this entry registered, not necessarily the
			// paragraph that is current now.
			HMParagraph parag = curEntry.getLastParagraph();
			if (parag != null) {
				parag.setSpaceAfter(curEntry.style
						.getLengthType(HMCSSEntry.LENGTH_SPACE_AFTER));
			}
		}
		// 弹出当前父节点
		entryStack.pop();
	}

	@Override
	public void xmlData(XmlElement parent, String value) {
		// The read state is changed through setReadState, from outside this method.
		switch (readState) {
		case XHTML_READ_BODY:
			BaseEntry curEntry = entryStack.peek();
			processText(curEntry, value);
			break;
		case XHTML_READ_STYLE:
			parseBlockCSS(value);
			break;
		default:
			break;
		}
	}

	/**
	 * 如果当前无段落，则添加一个段落<br>
	 * 添加前需要判断一下是否一个空白的段落可以使用
	 */
	private void openParagraphIfNeeded() {
		// Does nothing while a paragraph is open. Otherwise it reuses the last paragraph when that
		// paragraph ends with an empty line, so text after a br continues in the same paragraph
		// after the empty-line element. In every other case it appends a new paragraph.
		boolean hasLeftMargin = false;
		boolean hasRightMargin = false;
		int padX = 0;

		if (curParagraph != null) {
			return;
		}

		curParagraph = ListUtils.getLastItem(paragraphs);
		boolean needNew = !(curParagraph != null && curParagraph.isLastEmptyLine());
		if (needNew) {
			curParagraph = new HMParagraph();
			paragraphs.add(curParagraph);
		}

		BaseEntry curEntry = entryStack.peek();
		// This is read before the paragraph is registered, so space-before is applied only to the
		// first paragraph of an entry.
		boolean isEntryParagraphEmpty = curEntry.isParagraphEmpty();
		curEntry.addParagraph(curParagraph);
		curParagraph.setFontSize(curEntry);
		HMCSSEntry style = curEntry.style;
        if (style != null) {
            if (style.isFeatureSupported(HMCSSEntry.ALIGNMENT_TYPE)) {
                // CSS center, right and justify map to the paragraph's values of the same names,
                // whose numbers differ (3, 2, 4 to 2, 3, 4). Every other value becomes left.
                int alignType = style.alignmentType();
                if (alignType == HMCSSEntry.ALIGN_CENTER) {
                    curParagraph.setTextAlign(HMParagraph.ALIGN_CENTER);
                } else if (alignType == HMCSSEntry.ALIGN_RIGHT) {
                    curParagraph.setTextAlign(HMParagraph.ALIGN_RIGHT);
                } else if (alignType == HMCSSEntry.ALIGN_JUSTIFY) {
                    curParagraph.setTextAlign(HMParagraph.ALIGN_JUSTIFY);
                } else {
                    // 其他对齐方式统一为左对齐
                    curParagraph.setTextAlign(HMParagraph.ALIGN_LEFT);
                }
            }

            curParagraph.setLeftMargin(curEntry);
            hasLeftMargin = style.isFeatureSupported(HMCSSEntry.LENGTH_MARGIN_LEFT);
            curParagraph.setRightMargin(curEntry);
            hasRightMargin = style.isFeatureSupported(HMCSSEntry.LENGTH_MARGIN_RIGHT);
            curParagraph.setLeftPadding(curEntry);
            curParagraph.setRightPadding(curEntry);
            curParagraph.setFirstLineIndent(curEntry);

            // 非空段落情況下，不应该再设定段前距
            if (isEntryParagraphEmpty && style.isFeatureSupported(HMCSSEntry.LENGTH_SPACE_BEFORE)) {
                HMCSSEntry.LengthType spaceBefore = style.getLengthType(HMCSSEntry.LENGTH_SPACE_BEFORE);
                curParagraph.setSpaceBefore(spaceBefore);
            }
        }

        // The top of paddingStack holds the accumulated padding. For example, after
        // pushPadding(20) and then pushPadding(10) the top is 30, so a paragraph with no CSS
        // margins gets 30 on both sides. With an empty stack the value is 0.
        if (!paddingStack.isEmpty()) {
            padX = paddingStack.peek();
        }
        Log.d(TAG, "正在增加段落: " + padX);

        // 没有设定左右边距时，使用当前累计的缩进
        if (!hasLeftMargin) {
            curParagraph.leftIndent = padX;
        }
        if (!hasRightMargin) {
            curParagraph.rightIndent = padX;
        }
	}

	/**
	 * 开始一个新的段落：常用在<br>
	 * <p>
	 * 标签，或者<br>
	 * 标签<br>
	 *
	 * @param genEmptyLine
	 *            restartParagraph时是否生成一个空行，true：生成，false：不生成
	 */
	public void restartParagraph(boolean genEmptyLine) {
		// Delegates directly to beginParagraph.
		beginParagraph(genEmptyLine);
	}

	/**
	 * 添加水平方向的空白元素
	 */
	public void addFixedHSpace(final int space) {
		// processText passes the number of leading space characters. A paragraph must already be
		// open, because the element is added to curParagraph directly.
		HMHorizontalSpaceElement element = new HMHorizontalSpaceElement(space);
		BaseEntry curEntry = entryStack.peek();
		element.setFontSize(curEntry);
		curParagraph.addElement(element);
	}

	public boolean paragraphIsOpen() {
		return curParagraph != null;
	}

	/**
	 * 将缓存的文本作为文本元素添加到当前段落
	 */
	public void flushText() {
		// An empty buffer adds nothing. Otherwise the text becomes one element that carries the
		// innermost open hyperlink and the top entry's tag name, style, id, id list, corner stack
		// and font size. A paragraph is opened first if none is open.
		if (textBuilder.length() > 0) {
			String text = textBuilder.toString();
			if (text.contains("这个是ol的标")) {
				Log.d("", "");
			}
			BaseEntry entry = entryStack.peek();
			openParagraphIfNeeded();

			// 添加文本信息
			HMPlainTextElement element = new HMPlainTextElement(getCurrentHyperLink(), text);
			element.mTagName = entry.tagName;
			element.setStyle(entry.style);
			element.setTagId(entry.id);
			// 给元素设置所对应的idList
			element.setIdList(entry.idList);
			element.setCornerList(cornerStack);

			element.setFontSize(entry);
			curParagraph.addElement(element);
			textBuilder.setLength(0);
		}
	}

	/**
	 * 开始一段新的文本
	 *
	 * @param genEmptyLine
	 *            beginParagraph时是否生成一个空行，true：生成，false：不生成
	 */
	public void beginParagraph(boolean genEmptyLine) {
		// 结束之前的段落
		endParagraph();

		// Example: two br tags in a row. The first adds an empty line and closes the paragraph.
		// The second reopens that same paragraph, because it ends with an empty line, and adds
		// nothing, so consecutive breaks give a single empty line.
		if (genEmptyLine) {
			openParagraphIfNeeded();
			if (!curParagraph.isLastEmptyLine() && !curParagraph.hasSpace()) {
				HMEmptyLineElement emptylLine = new HMEmptyLineElement();
				BaseEntry entry = entryStack.peek();
				emptylLine.setFontSize(entry);
				curParagraph.addElement(emptylLine);
			}
			// The paragraph is closed again so that the openParagraphIfNeeded call below either
			// reuses it, since it now ends with an empty line, or appends a new one.
			endParagraph();
		}
		openParagraphIfNeeded();
	}

	/**
	 * 结束当前段落，如果当前段落为空的话，删除这个空的段落
	 */
	public void endParagraph() {
		// Buffered text is flushed first, so a paragraph is judged empty only after its pending
		// text has been added.
		flushText();

		if (curParagraph != null && curParagraph.isEmpty()) {
			// An empty paragraph is removed both from the document list and from the top entry, so
			// later space-after lookups on that entry do not land on it.
			paragraphs.remove(curParagraph);
			BaseEntry entry = entryStack.peek();
			entry.removeParagraph(curParagraph);

			// 被删除段落的段后距转给该实体的最后一个段落
			if (curParagraph.getSpaceAfter() != null) {
				HMParagraph parag = entry.getLastParagraph();
				if (parag != null) {
					parag.setSpaceAfter(curParagraph.getSpaceAfter());
				}
			}
		}
		// Clearing the current paragraph is unconditional, so the next text, image or space has to
		// open a paragraph again.
		curParagraph = null;
	}

	/**
	 * 添加一个图片
	 */
	public void addImage(String imagePath, UnitSize size) {
		// An explicit size wins. Otherwise the size comes from the top entry's CSS width and
		// height with their units. With neither, no size is set on the element.
		openParagraphIfNeeded();
		HMImageElement element = new HMImageElement(getCurrentHyperLink(), imagePath);
		BaseEntry entry = entryStack.peek();
		element.setFontSize(entry);
		element.setTagId(entry.id);
		element.setIdList(entry.idList);
		if (size != null) {
			element.setImageSize(size);
		} else if (entry.style != null) {
			final HMCSSEntry style = entry.style;
			UnitSize sz = new UnitSize(style.getWidth(), style.getWidthUnit(), style.getHeight(), style.getHeightUnit());
			element.setImageSize(sz);
		}
		curParagraph.addElement(element);
	}

	/**
	 * Add a data bytes to the textbuilder,and it will be flush later.
	 */
	public void addData(String data) {
		// Nothing reaches the paragraph here. The text waits in textBuilder until flushText runs.
		Log.d(TAG, "正在增加文本： " + data);
		final StringBuilder builder = textBuilder;
		builder.append(data);
	}

	/**
	 * Checks the rest of a compound selector against the entry tree. component describes how entry
	 * p relates to component.selector, and recursion moves on through selector.next. A null
	 * component means everything left has matched; a null entry fails. Ancestor and Predecessor
	 * take the nearest matching ancestor or earlier sibling and do not try farther ones. Parent
	 * and Previous test only the direct parent or the immediately preceding sibling. An unknown
	 * delimiter never matches.
	 */
	private boolean match(CSSSelector.Component component, BaseEntry p) {
		if (component == null) {
			return true;
		}

		if (p == null) {
			return false;
		}

		boolean matched = false;

		CSSSelector selector = component.selector;
		int delimiter = component.delimiter;
		BaseEntry curP;

		BaseEntry parent = p.parent;
		BaseEntry prev = p.prevois;
		switch (delimiter) {
		case CSSSelector.RELATION_Ancestor:// 子孙节点
			curP = parent;
			while (curP != null) {
				if (curP.matchCur(selector)) {
					matched = match(selector.next, curP);
					break;
				}
				curP = curP.parent;
			}
			break;

		case CSSSelector.RELATION_Parent:
			// 父子节点
			if (parent == null) {
				matched = false;
			} else if (parent.matchCur(selector) && match(selector.next, parent)) {
				matched = true;
			}

			break;

		case CSSSelector.RELATION_Previous: {
			// 兄弟节点：尝试前一个节点的匹配
			if (prev == null) {
				matched = false;
			} else if (prev.matchCur(selector) && match(selector.next, prev)) {
				matched = true;
			}
		}
			break;

		case CSSSelector.RELATION_Predecessor: {
			// 子继节点:
			if (selector.next != null && selector.next.delimiter == CSSSelector.RELATION_Previous) {
				// 处理情景：(p[id=a][cls=b] ~ a[cls=c])的情况
				curP = prev;
				while (curP != null) {
					if (curP.matchCur(selector)) {
						matched = curP.prevois != null && match(selector.next, curP);
						break;
					}
					curP = curP.prevois;
				}
			} else {
				curP = prev;
				while (curP != null) {
					if (curP.matchCur(selector)) {
						matched = match(selector.next, curP);
						break;
					}

					curP = curP.prevois;
				}
			}
		}
			break;
		default:
			break;
		}
		return matched;
	}

	/**
	 * Applies rules for the tag/class pair to the top entry when the rest of their selector chain
	 * matches. Stylesheet rules are applied first and style-block rules after them. Each block of
	 * rules is applied in the order entryList returns them.
	 */
	public void applyTagStyles(String tagName, String clsName) {
		final BaseEntry curEntry = entryStack.peek();

		List<Map.Entry<CSSSelector, HMCSSEntry>> entryList = entryList(tagName, clsName, true);
		if (ListUtils.isNotEmpty(entryList)) {
			for (Map.Entry<CSSSelector, HMCSSEntry> item : entryList) {
				CSSSelector key = item.getKey(); // item的key（包含节点和选择器的属性键值对）
				HMCSSEntry entry = item.getValue();// item的value（样式节点属性）
				if (entry != null && match(key.next, curEntry)) {
					curEntry.applyStyle(entry, false);
				}
			}
		}

		List<Map.Entry<CSSSelector, HMCSSEntry>> someEntryList = entryList(tagName, clsName, false);
		if (ListUtils.isNotEmpty(someEntryList)) {
			for (Map.Entry<CSSSelector, HMCSSEntry> item : someEntryList) {
				CSSSelector key = item.getKey();
				HMCSSEntry entry = item.getValue();
				if (entry != null && match(key.next, curEntry)) {
					curEntry.applyStyle(entry, false);
				}
			}
		}
	}

	/**
	 * Every value is applied to the top entry without looking at the selector keys, in the map's
	 * iteration order. A null table is ignored.
	 */
	public void applyStyleTable(Map<CSSSelector, HMCSSEntry> table) {
		if (table == null) {
			return;
		}
		BaseEntry entry = entryStack.peek();
		Collection<HMCSSEntry> values = table.values();
		for (HMCSSEntry e : values) {
			entry.applyStyle(e, false);
		}
	}

	/**
	 * Pending text is flushed first so that text before the link is not marked as linked. The top
	 * entry also records the link.
	 */
	public void pushHyperLink(HMHyperlink hyperlink) {
		flushText();
		Log.d(TAG, "push超链接： " + hyperlink.link);
		linkStack.push(hyperlink);
		BaseEntry entry = entryStack.peek();
		entry.hyperlink = hyperlink;
	}

	/**
	 * Flushing before the pop gives the link text its hyperlink. It needs a matching push, because
	 * Stack.pop throws on an empty stack.
	 */
	public HMHyperlink popHyperLink() {
		flushText();
		return linkStack.pop();
	}

	/**
	 * The video entry is a child of the top entry. It is kept in videoEntry and is not pushed onto
	 * entryStack.
	 */
	public VideoEntry createVideoEntry(Map<String, String> attrMap) {
		BaseEntry parentEntry = entryStack.peek();
		videoEntry = new VideoEntry(parentEntry, "video", attrMap);
		return videoEntry;
	}

	public void addVideoEntry() {
		if (videoEntry == null) {
			return;
		}
	}

	/**
	 * Stores running totals rather than single values, so the top of the stack is always the sum
	 * of all open paddings.
	 */
	public void pushPadding(int padding) {
		Log.d(TAG, "+++ pushPadding: " + entryStack.peek().tagName);
		int value = padding;
		if (!paddingStack.isEmpty()) {
			value += paddingStack.peek();
		}
		paddingStack.push(value);
	}

	/**
	 * An extra pop on an empty stack is ignored, unlike popCorner.
	 */
	public void popPadding() {
		Log.d(TAG, "--- popPadding: " + entryStack.peek().tagName);
		if (!paddingStack.isEmpty()) {
			paddingStack.pop();
		}
	}

	/**
	 * 设置是否预先格式化
	 */
	public void setFormatted(boolean isFormatted) {
		this.isFormatted = isFormatted;
	}

	/**
	 * Returns the innermost open link, or null outside every link.
	 */
	public HMHyperlink getCurrentHyperLink() {
		if (linkStack.isEmpty()) {
			return null;
		}
		return linkStack.peek();
	}

	/**
	 * 返回段落列表
	 *
	 * @return 段落列表，可能为null
	 */
	public List<HMParagraph> getParagraphs() {
		// Null until parse() has run once. After parse() returns, it is never null.
		return paragraphs;
	}

	public void pushCorner(int type) {
		Integer obj = Integer.valueOf(type);
		cornerStack.push(obj);
	}

	/**
	 * Needs a matching pushCorner; Stack.pop throws on an empty stack.
	 */
	public void popCorner() {
		cornerStack.pop();
	}

	/**
	 * Logs each selector and whether its entry has left and right margins and whether they hold
	 * values. The map is left unchanged.
	 */
	private static void checkCSS(Map<CSSSelector, HMCSSEntry> map) {
		Set<CSSSelector> keys = map.keySet();
		for (Iterator<CSSSelector> it = keys.iterator(); it.hasNext();) {
			CSSSelector key = it.next();
			String str = key.toString();
			Logging.d(TAG, "css-selection: key = " + key);
			if (TextUtils.equals(str, "p.bodycontent-text")) {
				HMCSSEntry entry = map.get(key);
				if (entry != null) {
					final int type = 4;
					entry.isFeatureSupported(type);
					HMCSSEntry.LengthType in = entry.getLengthType(type);
					Logging.d(TAG, "len: " + in);
				} else {
					Logging.d(TAG, "没有indent");
				}
			}

			HMCSSEntry entry = map.get(key);
			if (entry.isFeatureSupported(HMCSSEntry.LENGTH_MARGIN_LEFT)) {
				HMCSSEntry.LengthType left = entry.getLengthType(HMCSSEntry.LENGTH_MARGIN_LEFT);
				if (left != null) {
					Log.d("XHTMLReader-CSS", key.toString() + "->left: " + left);
				} else {
					Log.e("XHTMLReader-CSS", key.toString() + "->left: 支持，但是left==null");
				}
			} else {
				Log.d("XHTMLReader-CSS", key.toString() + "->left: 不支持");
			}
			if (entry.isFeatureSupported(HMCSSEntry.LENGTH_MARGIN_RIGHT)) {
				HMCSSEntry.LengthType right = entry.getLengthType(HMCSSEntry.LENGTH_MARGIN_RIGHT);
				if (right != null) {
					Log.d("XHTMLReader-CSS", key.toString() + "->right: " + right);
				} else {
					Log.e("XHTMLReader-CSS", key.toString() + "->right: 支持，但是right==null");
				}
			} else {
				Log.d("XHTMLReader-CSS", key.toString() + "->right: 不支持");
			}
		}
	}

}
