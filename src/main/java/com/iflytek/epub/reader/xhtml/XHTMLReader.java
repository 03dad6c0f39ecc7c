/*
 * Turns one XHTML file into a list of styled HMParagraph objects. parse streams the file into an
 * XMLParser, which calls back xmlTagStart, xmlData and xmlTagEnd. Each start tag pushes a
 * BaseEntry on entryStack, builds its style in order (defaults, inherited, universal, tag, class,
 * inline) and runs the tag's XHTMLTagAction from a static map shared by all readers. Text is
 * buffered in textBuilder and flushed as an element into curParagraph when a tag starts or ends or
 * a paragraph breaks. Tag actions call back into the push/pop methods for padding, links and
 * corners and into setReadState, which decides how xmlData treats character data.
 */
package com.iflytek.epub.reader.xhtml;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.epub.css.CSSSelector;
import com.iflytek.epub.css.DefaultCSSEntry;
import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.epub.css.HMCSSParser;
import com.iflytek.epub.reader.NamePredicate;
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
import com.iflytek.epub.utils.Util;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.bean.UnitSize;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class XHTMLReader extends BaseXHTMLReader {

	public static final String TAG = "XHTMLReader";
	/**
	 * 是否按原格式处理空白字符
	 */
	private boolean isFormatted = false;
	/**
	 * 空字符串
	 */
	public static final String EMPTY = "";

	/**
	 * XHTML文件中定义的css样式使用的任意符号
	 */
	public static final String ANY = "*";

	/**
	 * Shared by every reader and keyed by lower-case tag name; reads and writes happen under the
	 * XHTMLReader class lock.
	 */
	private static Map<String, XHTMLTagAction> actionMap = null;

	/**
	 * Per-tag default styles; xmlTagStart applies these first, before inherited, sheet and inline
	 * styles.
	 */
	private static Map<String, HMCSSEntry> defaultStyleMap = null;

	/** 该Entry表示当前标签，获取上层标签信息 */
	private Stack<BaseEntry> entryStack;

	/**
	 * Rules from all style blocks merged into one map; a later block's rule with an equal selector
	 * key replaces the earlier value.
	 */
	public Map<CSSSelector, HMCSSEntry> blockCSSStyleTable;

	/**
	 * One map per linked stylesheet, in the order parseFileCSS was called; null parse results are
	 * never added.
	 */
	public List<Map<CSSSelector, HMCSSEntry>> fileCSSStyleTable; // 多文件的样式表

	/**
	 * Cumulative padding: each pushed value already includes the one below it, so the top is the
	 * total for all open levels.
	 */
	private Stack<Integer> paddingStack;

	/**
	 * Handed as-is to every flushed text element through setCornerList.
	 */
	public Stack<Integer> cornerStack;

	/**
	 * The innermost open hyperlink is on top; text and images created while it is open link to it.
	 */
	private Stack<HMHyperlink> linkStack;

	/** 当前段落. */
	public HMParagraph curParagraph;
	/**
	 * 存储读xml解析过程中数据。
	 */
	private StringBuilder textBuilder;
	/**
	 * Stays null until parse runs; afterwards it holds only non-empty paragraphs.
	 */
	public List<HMParagraph> paragraphs = null;

	/**
	 * Parent directory of the XHTML file; used as the base for linked stylesheet paths, CSS
	 * parsing and href resolution.
	 */
	public String dir;

	public File xhtmlFile;

	/**
	 * 根标签
	 */
	private BaseEntry rootEntry;

	/**
	 * Read states set by tag actions through setReadState; xmlData dispatches on the current one.
	 */
	public static final int XHTML_READ_NOTHING = 0;

	public static final int XHTML_READ_STYLE = 1;

	public static final int XHTML_READ_BODY = 2;

	public static final int XHTML_READ_VIDEO = 3;

	/**
	 * xHTML Reader读状态：1。读Style内容。 2. 读Body内容。
	 */
	private int readState = XHTML_READ_NOTHING;

	/**
	 * Last entry created by createVideoEntry; it is not pushed on entryStack.
	 */
	public VideoEntry videoEntry;

	/**
	 * Every construction re-registers all tag actions in the shared map, so the "image" action's
	 * name predicate ends up bound to the most recently constructed reader.
	 */
	public XHTMLReader(File xhtmlFile) {
		super();
		this.xhtmlFile = xhtmlFile;
		dir = this.xhtmlFile.getParent();
		mXhtmlFileName = this.xhtmlFile.getAbsolutePath();
		initActionMap(this);

	}

	/**
	 * Blank input is ignored. Merging copies the old table into a LinkedHashMap and puts the new
	 * rules over it. Example: old {p:A}, new {p:B, h1:C} gives {p:B, h1:C}, with p keeping its
	 * original iteration position. A null new table leaves the old table unchanged.
	 */
	public void parseBlockCSS(final String css) {
		if (StringUtils.isBlank(css)) {
			return;
		}
		HMCSSParser cssParser = new HMCSSParser();
		Map<CSSSelector, HMCSSEntry> table = cssParser.parseBlock(css, dir);
		if (this.blockCSSStyleTable == null) {
			this.blockCSSStyleTable = table;
		} else if (table != null) {
			Map<CSSSelector, HMCSSEntry> merged = new LinkedHashMap<CSSSelector, HMCSSEntry>(
					this.blockCSSStyleTable);
			merged.putAll(table);
			this.blockCSSStyleTable = merged;
		}
	}

	/**
	 * The path is resolved against dir. A stylesheet whose parse yields null is skipped and does
	 * not create the list.
	 */
	public void parseFileCSS(final String path) {

		if (StringUtils.isBlank(path)) {
			return;
		}

		File cssFile = new File(dir, path);

		Map<CSSSelector, HMCSSEntry> table = new HMCSSParser()
				.parseFile(cssFile);

		if (table != null) {
			if (this.fileCSSStyleTable == null) {
				this.fileCSSStyleTable = new ArrayList<Map<CSSSelector, HMCSSEntry>>();
			}
			this.fileCSSStyleTable.add(table);
		}

	}

	/**
	 * Returns null when no table of the requested kind exists. Otherwise it returns a possibly
	 * empty list of every rule whose selector weakEquals the (tag, class) pair. The list keeps
	 * table order, then each map's iteration order, so later rules are applied later.
	 */
	private List<Map.Entry<CSSSelector, HMCSSEntry>> entryList(String tag,
			String clazz, boolean isFileCss) {

		List<Map.Entry<CSSSelector, HMCSSEntry>> entryList = null;

		List<Map<CSSSelector, HMCSSEntry>> cssList = new ArrayList<Map<CSSSelector, HMCSSEntry>>();

		if (isFileCss) {
			if (ListUtils.isNotEmpty(this.fileCSSStyleTable)) {
				cssList.addAll(this.fileCSSStyleTable);
			}
		} else {
			if (this.blockCSSStyleTable != null) {
				cssList.add(this.blockCSSStyleTable);
			}
		}

		if (ListUtils.isEmpty(cssList)) {
			return null;
		}

		CSSSelector ss = new CSSSelector(tag, clazz);

		entryList = new ArrayList<Map.Entry<CSSSelector, HMCSSEntry>>();

		for (Map<CSSSelector, HMCSSEntry> table : cssList) {

			Set<Map.Entry<CSSSelector, HMCSSEntry>> entrySet = table.entrySet();

			for (Map.Entry<CSSSelector, HMCSSEntry> entry : entrySet) {

				if (entry.getKey().weakEquals(ss)) {
					entryList.add(entry);
				}
			}
		}

		return entryList;
	}

	/**
	 * The maps are only recreated when null or empty; otherwise each call overwrites the existing
	 * entries with fresh action and style instances.
	 */
	private static void initActionMap(XHTMLReader reader) {
		synchronized (XHTMLReader.class) {
			if ((actionMap == null) || actionMap.isEmpty()) {
				actionMap = new HashMap<String, XHTMLTagAction>();
			}

			if ((defaultStyleMap == null) || defaultStyleMap.isEmpty()) {
				defaultStyleMap = new HashMap<String, HMCSSEntry>();
			}

			actionMap.put("body", new XHTMLTagBodyAction());
			actionMap.put("aside", new XHTMLTagPseudoSectionAction());
			actionMap.put("style", new XHTMLTagStyleAction());
			actionMap.put("p", new XHTMLTagParagraphAction(51));

			actionMap.put("h1", new XHTMLTagParagraphWithControlAction(31));
			actionMap.put("h2", new XHTMLTagParagraphWithControlAction(32));
			actionMap.put("h3", new XHTMLTagParagraphWithControlAction(33));
			actionMap.put("h4", new XHTMLTagParagraphWithControlAction(34));
			actionMap.put("h5", new XHTMLTagParagraphWithControlAction(35));
			actionMap.put("h6", new XHTMLTagParagraphWithControlAction(36));

			defaultStyleMap.put("h1", DefaultCSSEntry.h1());
			defaultStyleMap.put("h2", DefaultCSSEntry.h2());
			defaultStyleMap.put("h3", DefaultCSSEntry.h3());
			defaultStyleMap.put("h4", DefaultCSSEntry.h4());
			defaultStyleMap.put("h5", DefaultCSSEntry.h5());
			defaultStyleMap.put("h6", DefaultCSSEntry.h6());

			actionMap.put("ol", new XHTMLTagListAction(1));
			actionMap.put("ul", new XHTMLTagListAction(0));
			actionMap.put("li", new XHTMLTagItemAction());

			actionMap.put("strong", new XHTMLTagControlAction(18));
			defaultStyleMap.put("strong", DefaultCSSEntry.strong());

			actionMap.put("b", new XHTMLTagControlAction(28));
			defaultStyleMap.put("b", DefaultCSSEntry.b());

			actionMap.put("em", new XHTMLTagControlAction(17));
			defaultStyleMap.put("em", DefaultCSSEntry.em());

			actionMap.put("i", new XHTMLTagControlAction(27));
			defaultStyleMap.put("i", DefaultCSSEntry.i());

			actionMap.put("code", new XHTMLTagControlAction(21));
			actionMap.put("tt", new XHTMLTagControlAction(21));
			actionMap.put("kbd", new XHTMLTagControlAction(21));
			actionMap.put("var", new XHTMLTagControlAction(21));
			actionMap.put("samp", new XHTMLTagControlAction(21));
			actionMap.put("cite", new XHTMLTagControlAction(12));
			defaultStyleMap.put("cite", DefaultCSSEntry.cite());

			actionMap.put("sub", new XHTMLTagControlAction(19));
			actionMap.put("sup", new XHTMLTagControlAction(20));
			actionMap.put("dd", new XHTMLTagControlAction(30));
			actionMap.put("dfn", new XHTMLTagControlAction(29));
			defaultStyleMap.put("dfn", DefaultCSSEntry.dfn());

			actionMap.put("strike", new XHTMLTagControlAction(22));
			defaultStyleMap.put("strike", DefaultCSSEntry.strike());

			actionMap.put("a", new XHTMLTagHyperlinkAction());

			// img reads its source from "src", object from "data", and SVG image from the
			// namespaced xlink href attribute.
			actionMap.put("img", new XHTMLTagImageAction("src"));
			actionMap.put("object", new XHTMLTagImageAction("data"));
			actionMap
					.put("image",
							new XHTMLTagImageAction(
									new NamePredicate.FullNamePredicate(
											reader,
											"http://www.w3.org/1999/xlink",
											"href")));
			// div, td and th share the same paragraph action configuration; dt passes an extra
			// argument.
			actionMap.put("div", new XHTMLTagParagraphAction(-1));

			actionMap.put("dt", new XHTMLTagParagraphAction(-1, 1));

			actionMap.put("link", new XHTMLTagLinkAction());
			actionMap.put("blockquote", new XHTMLBlockQuoteAction());
			actionMap.put("pre", new XHTMLTagPreAction());

			actionMap.put("td", new XHTMLTagParagraphAction(-1));
			actionMap.put("th", new XHTMLTagParagraphAction(-1));

			actionMap.put("video", new XHTMLTagVideoAction());
			actionMap.put("source", new XHTMLTagSourceAction());

		}
	}

	/**
	 * Lazily builds the map if it is still null. Returns null for tags with no action; callers
	 * then still push an entry and style it, but run no action.
	 */
	private static XHTMLTagAction getAction(XHTMLReader reader,
			final String tagname) {
		synchronized (XHTMLReader.class) {
			if (actionMap == null) {
				initActionMap(reader);
			}
			return actionMap.get(tagname);
		}
	}

	/**
	 * Resolves href against the XHTML file's directory and returns null when Util cannot resolve
	 * it.
	 */
	@Override
	public String getHrefPath(String href) {
		File file = Util.getAbsoluteFile(dir, href);
		return file == null ? null : file.getPath();
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(final int readState) {
		this.readState = readState;
	}

	/**
	 * Resets all per-parse state, including the inherited listNumStack, so parse can run again on
	 * the same reader.
	 */
	private void initBeforeParse() {
		super.prepare();
		this.paragraphs = new ArrayList<HMParagraph>();
		this.curParagraph = new HMParagraph();
		this.isFormatted = false;
		this.entryStack = new Stack<BaseEntry>();
		this.listNumStack = new Stack<Integer>();
		this.paddingStack = new Stack<Integer>();
		this.linkStack = new Stack<HMHyperlink>();
		this.cornerStack = new Stack<Integer>();
		this.textBuilder = new StringBuilder();
	}

	/**
	 * The parser is bound to this reader, so its callbacks land in xmlTagStart, xmlData and
	 * xmlTagEnd.
	 */
	private XMLParser initXMLParser() {
		final XMLParser xmlParser = new XMLParser();

		xmlParser.init();

		xmlParser.setEPubReader(this);

		return xmlParser;
	}

	/**
	 * Walks paragraphs from last to first and returns true at the first one that has any space or
	 * ends in an empty line; false for an empty list.
	 */
	private boolean hasEmptyLine() {

		HMParagraph paragraph = null;
		for (int index = (paragraphs.size() - 1); index >= 0; index--) {
			paragraph = paragraphs.get(index);

			if (paragraph.hasSpace()) { // 出现任意空格都认为这一行是空行
				return true;
			}

			if (paragraph.isLastEmptyLine()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A missing file returns false and leaves paragraphs untouched. Otherwise state is reset and
	 * each chunk read is fed to the parser, whose boolean result goes back to readFile.
	 */
	public boolean parse() {

		boolean result = false;

		final File file = this.xhtmlFile;

		if (file.exists()) { // 文件存在

			this.initBeforeParse();

			// 初始化解析器
			final XMLParser parser = this.initXMLParser();

			parser.checkParseBefore();

			boolean res;

			res = FileUtils.readFile(file, new FileUtils.OnFileDataListener() {
				@Override
				public boolean onData(byte[] data, int offset, int realLen,
						boolean isEOF) {
					return parser.parse(data, realLen, isEOF);
				}
			});

			// Null and empty paragraphs are dropped; a null filter result is replaced with an
			// empty list so getParagraphs never returns null after a parse.
			this.paragraphs = ListUtils.filter(this.paragraphs,
					new ListUtils.Check<HMParagraph>() {
						@Override
						public boolean check(final HMParagraph t,
								final int index) {
							return (t != null) && (!t.isEmpty());
						}
					});

			if (this.paragraphs == null) {
				this.paragraphs = new ArrayList<HMParagraph>();
			}

			// Debug logging only; it does not change the paragraph list.
			int index = 0;
			for (HMParagraph paragraph : this.paragraphs) {

				if (paragraph.isElementEmpty()) {
					Logging.d(TAG, "空元素列表: " + index);
				} else {
					final List<HMParagraphElement> elementList = paragraph.elements;
					for (HMParagraphElement element : elementList) {
						Logging.d(TAG, "元素：[" + index + "]: " + element);
					}
				}

				index++;
			}

			boolean afterRes = parser.checkParseAfter();

			parser.close();

			// Success requires both the file read and the parser's post-parse check to succeed.
			result = (res && afterRes) ? true : false;
		}

		return result;
	}

	/**
	 * Null or empty text is ignored. When not formatted, leading whitespace is only counted. Text
	 * made wholly of whitespace drives len to 0 and adds nothing. Otherwise the full original
	 * string, leading spaces included, is buffered. Example: "  ab" stops at start 2 with len 2
	 * and appends "  ab".
	 */
	public void processText(final BaseEntry entry, final String text) {
		if (text != null) {
			final StringBuilder s = new StringBuilder(text);
			int len = s.length();
			if (len > 0) {
				final char[] data = new char[len];
				s.getChars(0, len, data, 0);
				int start = 0;
				if (!this.isFormatted) {
					do {
						if (!Character.isSpaceChar(data[start])
								&& !Character.isWhitespace(data[start])) {
							break;
						}
						start++;
					} while (--len != 0);
				} else {
					// In formatted mode a leading CR or LF forces a break with an empty line, and
					// that character is skipped when counting spaces.
					if ((data[0] == '\r') || (data[0] == '\n')) {
						this.restartParagraph(true);
						start = 1;
						len--;
					}

					// Only space characters count here, not tabs. The count, even 0, becomes one
					// fixed horizontal space element in curParagraph.
					int spaces = 0;
					for (; spaces < len; spaces++) {
						if (!Character.isSpaceChar(data[start + spaces])) {
							break;
						}
					}

					this.addFixedHSpace(spaces);

					len -= spaces;
				}
				if (len > 0) {
					// With no open paragraph, beginParagraph(true) first inserts an empty-line
					// paragraph and then opens a fresh one.
					if (!this.paragraphIsOpen()) {
						this.beginParagraph(true);
					}
					this.addData(s.toString());
				}
			}
		}
	}

	/**
	 * br pushes no entry and only forces a break with an empty line; xmlTagEnd also skips br, so
	 * entryStack stays balanced.
	 */
	@Override
	public void xmlTagStart(XmlElement e, String tag, Map<String, String> attrs) {

		Log.d(TAG, "正在处理标签： " + tag);

		String tagName = tag.toLowerCase();

		BaseEntry parentEntry = null;

		if (!entryStack.isEmpty()) {
			parentEntry = entryStack.peek();
		}

		if (TextUtils.equals(tagName, "br")) {
			this.restartParagraph(true);
		} else {

			// Flushing before pushing the new entry keeps buffered text styled by the parent entry
			// that was current when it was read.
			this.flushText();

			// 创建标签
			BaseEntry curEntry = new BaseEntry(parentEntry, tagName, attrs);

			{
				Log.d("jdoe-idlist", "[" + tagName + "]: "
						+ curEntry.buildIdList());
			}

			if (parentEntry == null) {
				// The first entry, the one with no parent, becomes the root.
				rootEntry = curEntry;
			}

			List<String> clazzList = curEntry.getClazzList();
			curEntry.getId();

			curEntry.setIdRef(xhtmlFile);

			// 更新解析堆栈对象
			entryStack.push(curEntry);

			// 应用默认样式
			// 该tag的样式信息存入entry中

			// 应用默认css样式
			curEntry.applyStyle(defaultStyleMap.get(tagName), false);

			// 继承父类样式
			if (parentEntry != null && parentEntry.style != null) {
				// Inherited properties are applied with the flag true, unlike the other style
				// applications.
				curEntry.applyStyle(parentEntry.style.inherited(), true);
			}

			// 应用文件样式表和顶部样式
			applyTagStyles(ANY, EMPTY);
			applyTagStyles(tagName, EMPTY);

			// 应用范围较精确的class
			if (clazzList != null) {
				for (String clazz : clazzList) {
					if (StringUtils.isBlank(clazz)) {
						continue;
					}

					applyTagStyles(EMPTY, clazz);
					applyTagStyles(tagName, clazz);
				}
			}

			// 应用标签内部样式
			String cssStyle = curEntry.cssStyle;
			if (StringUtils.isNotBlank(cssStyle)) {
				HMCSSParser pParser = new HMCSSParser();
				Map<CSSSelector, HMCSSEntry> styleTable = pParser
						.parseAttr(cssStyle);
				applyStyleTable(styleTable);
			}

			// The action runs after styling, so it sees this entry's final style, and only when it
			// is enabled for the current read state.
			XHTMLTagAction a = getAction(this, tagName);
			if (a != null && a.isEnabled(this.readState)) {
				a.doAtStart(this, attrs);
			}

			// 根据标签的display属性决定是否开启新段落（1为块级）
			HMCSSEntry entryStyle = curEntry.style;
			if (entryStyle != null) {
				int displayType = entryStyle.myDisplayCode;
				if (displayType == 1) {
					this.restartParagraph(false);
				}
			}

		}
	}

	/**
	 * The entry is only peeked until the end, so the action, paragraph restarts and
	 * empty-paragraph cleanup still treat this tag as current; it is popped last.
	 */
	@Override
	public void xmlTagEnd(XmlElement e, String tag) {
		String tagName = tag.toLowerCase();

		Log.d(TAG, "标签结束：" + tagName);
		if (TextUtils.equals(tagName, "br")) {
			// 忽略
		} else {
			// 取出当前标签
			BaseEntry entry = entryStack.peek();

			// 标签的收尾工作
			XHTMLTagAction action = getAction(this, tagName);

			if (action != null && action.isEnabled(this.readState)) {
				// action 非空，调用其doAtEnd方法
				action.doAtEnd(this);
			}

			// 手动换段（块级标签）

			if (entry.style != null
					&& entry.style.displayCode() == 1) {
				// Block-level tags close the paragraph without an empty line; inline tags only
				// flush text so it keeps this entry's style before the pop.
				this.restartParagraph(false);
			} else {
				this.flushText();
			}

			// 需要给该标签对应的最近添加进去段落设置SpaceAfter属性
			if (entry.style != null
					&& entry.style.isFeatureSupported(6)) {

				// Feature 6 sets space-after on the last paragraph this entry produced, if it
				// produced any.
				HMParagraph paragraph = entry.getLastParagraph();
				if (paragraph != null) {
					HMCSSEntry.LengthType lenType = entry.style
							.getLengthType(6);
					paragraph.setSpaceAfter(lenType);
				}
			}

			entryStack.pop();
		}
	}

	@Override
	public void xmlData(XmlElement e, String data) {

		// In the style state, character data is parsed as a CSS block; in the body state it
		// becomes paragraph text; in every other state it is dropped.
		switch (this.readState) {
		case XHTML_READ_STYLE:
			this.parseBlockCSS(data);
			break;

		case XHTML_READ_BODY:
			this.processText(entryStack.peek(), data);
			break;

		case XHTML_READ_NOTHING:
		case XHTML_READ_VIDEO:
		default:
			break;
		}
	}

	/**
	 * 如果需要，新建段落
	 */
	private void openParagraphIfNeeded() {
		// Does nothing while curParagraph is set. Otherwise, if the last paragraph ends in an
		// empty line, it is reused instead of a new one being added. Requires a non-empty
		// entryStack.
		int padding = 0;

		boolean bLeftMargin = false;
		boolean bRightMargin = false;
		boolean bParaEmpty = false;

		if (curParagraph == null) {

			curParagraph = ListUtils.getLastItem(this.paragraphs);

			if (!((curParagraph != null) && curParagraph.isLastEmptyLine())) {
				curParagraph = new HMParagraph();
				paragraphs.add(curParagraph);
			}

			BaseEntry curEntry = this.entryStack.peek();

			// Read before addParagraph, so spaceBefore is set only on the first paragraph an entry
			// owns.
			bParaEmpty = curEntry.isParagraphEmpty(); // 判断所属entry之前是否有段落
			curEntry.addParagraph(curParagraph);// Entry将段落与标签对应起来

			this.curParagraph.setFontSize(curEntry);

			final HMCSSEntry entryStyle = curEntry.style;

			if (entryStyle != null) {

				// 将样式的对齐类型转换为段落的对齐类型
				if (entryStyle.isFeatureSupported(9)) {
					// Style alignment codes map to paragraph codes: 3 becomes 2, 2 becomes 3, 4
					// stays 4, and anything else becomes 1.
					int align = entryStyle.alignmentType();
					if (align == 3) {
						curParagraph.setTextAlign(2);
					} else if (align == 2) {
						curParagraph.setTextAlign(3);
					} else if (align == 4) {
						curParagraph.setTextAlign(4);
					} else {
						curParagraph.setTextAlign(1);
					}
				}

				curParagraph.setLeftMargin(curEntry);
				if (entryStyle.isFeatureSupported(2)) {
					bLeftMargin = true;
				}

				curParagraph.setRightMargin(curEntry);
				if (entryStyle.isFeatureSupported(3)) {
					bRightMargin = true;
				}

				curParagraph.setLeftPadding(curEntry);
				curParagraph.setRightPadding(curEntry);

				curParagraph.setFirstLineIndent(curEntry);

				// spaceBefore 只在entry第一次增加段落时设置
				if ((bParaEmpty)
						&& entryStyle
								.isFeatureSupported(5)) {
					HMCSSEntry.LengthType lenType = entryStyle
							.getLengthType(5);
					curParagraph.setSpaceBefore(lenType);
				}
			}
			// 处理padding
			if (!this.paddingStack.isEmpty()) {
				// The cumulative padding on top of the stack becomes the indent, or 0 when the
				// stack is empty. A side whose style declares its own margin (feature 2 left, 3
				// right) keeps that margin instead.
				padding = this.paddingStack.peek();
			}
			Log.d(TAG, "正在增加段落: " + padding);
			if (!bLeftMargin) {
				curParagraph.leftIndent = padding;
			}

			if (!bRightMargin) {
				curParagraph.rightIndent = padding;
			}

		}
	}

	/**
	 * Always starts a new paragraph; isForce only controls whether an empty-line paragraph is
	 * inserted first.
	 */
	public void restartParagraph(final boolean isForce) {
		this.beginParagraph(isForce);
	}

	/**
	 * Sized by the top entry's font and added straight to curParagraph, without opening a
	 * paragraph.
	 */
	public void addFixedHSpace(final int spaces) {
		final HMHorizontalSpaceElement space = new HMHorizontalSpaceElement(
				spaces);
		final BaseEntry elementEntry = this.entryStack.peek();
		space.setFontSize(elementEntry);
		curParagraph.addElement(space);
	}

	public boolean paragraphIsOpen() {
		return (curParagraph != null);
	}

	/**
	 * 将缓存的文本作为元素加入当前段落
	 */
	public void flushText() {
		// A no-op when nothing is buffered. Otherwise all buffered text becomes a single element
		// that takes the current link, the top entry's style, id and id list, and the corner
		// stack, and then the buffer is cleared.
		if (textBuilder.length() > 0) {
			String content = textBuilder.toString();

			if (content.contains("这个是ol的标")) {
				Log.d("", "");
			}

			BaseEntry curEntry = this.entryStack.peek();

			this.openParagraphIfNeeded();

			HMPlainTextElement element = new HMPlainTextElement(
					this.getCurrentHyperLink(), content);

			// 设置Element对应Entry的样式
			element.setStyle(curEntry.style);

			// 设置该元素所对应Entry的id
			element.setTagId(curEntry.id);

			// 设置该元素对应Entry的id列表
			element.setIdList(curEntry.idList);

			// 设置corner
			element.setCornerList(cornerStack);

			element.setFontSize(curEntry);

			curParagraph.addElement(element);

			textBuilder.setLength(0);

		}
	}

	/**
	 * 开始新段落
	 * @param addEmptyLine 是否先插入一个空行段落
	 */
	public void beginParagraph(final boolean addEmptyLine) {
		// Example: two br tags in a row. The first creates paragraph P1 with an empty-line element
		// and reopens P1, because it ends in an empty line. The second finds P1 already ending
		// that way and adds nothing. So consecutive breaks collapse to one empty line.
		this.endParagraph();

		if (addEmptyLine) {
			this.openParagraphIfNeeded();
			if (!(curParagraph.isLastEmptyLine() || curParagraph.hasSpace())) { // 当前段落末尾不是空行且不含空格

				// 添加一个空元素
				HMEmptyLineElement empty = new HMEmptyLineElement();

				// 设置空元素的字号
				BaseEntry curEntry = this.entryStack.peek();

				empty.setFontSize(curEntry);

				curParagraph.addElement(empty);
			}
			this.endParagraph();
		}

		this.openParagraphIfNeeded();
	}

	/**
	 * 结束段落
	 */
	public void endParagraph() {

		// Pending text is flushed first so it lands in the paragraph being closed. An empty
		// paragraph is removed from the list and from the top entry, and its space-after moves to
		// that entry's previous paragraph. curParagraph always ends up null.
		this.flushText();

		if ((curParagraph != null) && curParagraph.isEmpty()) {
			this.paragraphs.remove(curParagraph);
			BaseEntry curEntry = this.entryStack.peek();
			curEntry.removeParagraph(curParagraph);

			if (curParagraph.getSpaceAfter() != null) {
				// 该段落的margin-bottom 依靠标签写的
				HMParagraph lastPara = curEntry.getLastParagraph();
				// 赋值该标签的上一个段落的marginBottom
				if (lastPara != null) {
					lastPara.setSpaceAfter(curParagraph.getSpaceAfter());
				}
			}

		}
		curParagraph = null;
	}

	public void addImage(final String imgUrl,
			final UnitSize relativeImageSize) {
		// An explicit relative size takes priority. Otherwise the size comes from the entry
		// style's width and height with their units, and with no style no size is set.
		this.openParagraphIfNeeded();

		final HMImageElement img = new HMImageElement(
				this.getCurrentHyperLink(), imgUrl);

		// 设置img的样式
		final BaseEntry curEntry = this.entryStack.peek();

		// 设置元素字号
		img.setFontSize(curEntry);

		// 设置元素标签对应的id
		img.setTagId(curEntry.id);

		// 设置元素对应标签的id queue
		img.setIdList(curEntry.idList);

		if (relativeImageSize != null) {
			img.setImageSize(relativeImageSize);
		} else {
			final HMCSSEntry curEntryStyle = curEntry.style;
			if (curEntryStyle != null) {

				UnitSize size = new UnitSize(curEntryStyle.getWidth(),
						curEntryStyle.getWidthUnit(), curEntryStyle.getHeight(),
						curEntryStyle.getHeightUnit());

				img.setImageSize(size);

			}
		}

		this.curParagraph.addElement(img);
	}

	/**
	 * Text is only buffered here; it becomes an element when flushText runs.
	 */
	public void addData(final String str) {
		Log.d(TAG, "正在增加文本： " + str);
		this.textBuilder.append(str);
	}

	/**
	 * Checks the rest of a selector chain against the entry's context, recursing on each remaining
	 * component; a null component means the chain is used up and matches. Delimiter 1 requires the
	 * parent to match. Delimiter 0 takes the nearest matching ancestor and continues only from it,
	 * without trying farther ancestors. Delimiter 2 checks only the immediately previous sibling.
	 * Delimiter 3 walks back to the nearest matching previous sibling. Any other delimiter, or a
	 * null entry, fails.
	 */
	private boolean match(CSSSelector.Component selector, BaseEntry entry) {
		boolean result = false;

		if (selector == null) {
			result = true;
		} else if (entry == null) {
			result = false;
		} else {

			CSSSelector s = selector.selector;

			int d = selector.delimiter;

			BaseEntry parent = entry.parent;

			BaseEntry prevois = entry.prevois;

			switch (d) {

			case 1: { // 子元素选择器
				if (parent != null) {
					if (parent.matchCur(s)) {

						result = match(s.next, parent);

					}
				}
			}
				break;

			case 0: { // 后代选择器
				CSSSelector ss = s;

				BaseEntry p = parent;
				while (p != null) {
					if (p.matchCur(ss)) {

						result = match(ss.next, p);

						break;
					} else {

						p = p.parent;
					}
				}
			}
				break;

			case 2: { // 相邻兄弟选择器
				BaseEntry p = prevois;
				if (p != null) {

					if (p.matchCur(s)) {

						result = match(s.next, p);

					} else {
						result = false;
					}

				}
			}
				break;

			case 3: { // 通用兄弟选择器
				// 只支持简单的选择器

				if ((s.next != null)
						&& (s.next.delimiter == 2)) {

					BaseEntry p = prevois;
					while (p != null) {
						if (p.matchCur(s)) {

							if (p.prevois != null) {
								CSSSelector.Component ss = s.next;
								result = match(ss, p);

							} else {
								result = false;
							}
							break;
						} else {
							p = p.prevois;
						}
					}

				} else {
					BaseEntry p = prevois;
					while (p != null) {
						if (p.matchCur(s)) {
							result = match(s.next, p);
							break;
						} else {
							p = p.prevois;
						}
					}
				}
			}
				break;
			}
		}

		return result;
	}

	/**
	 * File stylesheets are applied before style-block rules, so block rules come later for the
	 * same tag and class. Each rule needs a non-null style and a matching selector context beyond
	 * its key part.
	 */
	public void applyTagStyles(String tag, String clazz) {

		List<Map.Entry<CSSSelector, HMCSSEntry>> entryList = null;
		BaseEntry entry = entryStack.peek();

		// 应用文件样式表
		entryList = this.entryList(tag, clazz, true);
		if (ListUtils.isNotEmpty(entryList)) {
			for (Map.Entry<CSSSelector, HMCSSEntry> e : entryList) {
				CSSSelector selector = e.getKey();
				HMCSSEntry style = e.getValue();
				if (style != null && match(selector.next, entry)) {
					entry.applyStyle(style, false);
				}
			}
		}

		// 应用style标签内的样式
		entryList = this.entryList(tag, clazz, false);
		if (ListUtils.isNotEmpty(entryList)) {
			for (Map.Entry<CSSSelector, HMCSSEntry> e : entryList) {
				CSSSelector selector = e.getKey();
				HMCSSEntry style = e.getValue();
				if (style != null && match(selector.next, entry)) {
					entry.applyStyle(style, false);
				}
			}
		}
	}

	/**
	 * Every style in the table is applied to the top entry with no selector check; xmlTagStart
	 * uses this for the inline style attribute.
	 */
	public void applyStyleTable(Map<CSSSelector, HMCSSEntry> styleTable) {
		if (styleTable != null) {

			BaseEntry entry = entryStack.peek();

			Collection<HMCSSEntry> values = styleTable.values();

			for (HMCSSEntry v : values) {
				entry.applyStyle(v, false);
			}

		}
	}

	/**
	 * Flushes first so text before the link is not linked; the link is also recorded on the
	 * current entry.
	 */
	public void pushHyperLink(final HMHyperlink hyperlink) {
		this.flushText();

		Log.d(TAG, "push超链接： " + hyperlink.link);

		this.linkStack.push(hyperlink);
		this.entryStack.peek().hyperlink = hyperlink;
	}

	/**
	 * Flushes first so the text inside the link keeps it. Calls must pair with pushHyperLink,
	 * because popping an empty java.util.Stack throws EmptyStackException.
	 */
	public HMHyperlink popHyperLink() {
		this.flushText();
		return this.linkStack.pop();
	}

	/**
	 * The new entry's parent is the current top entry; it is kept in videoEntry rather than on
	 * entryStack.
	 */
	public VideoEntry createVideoEntry(Map<String, String> attrs) {
		BaseEntry parent = entryStack.peek();
		videoEntry = new VideoEntry(parent, "video", attrs);
		return videoEntry;
	}

	public void addVideoEntry() {
		if (videoEntry == null) {
			return;
		}
	}

	/**
	 * Example: pushes of 20 and then 10 leave the stack as [20, 30], so nested paragraphs indent
	 * by 30 until the inner pop.
	 */
	public void pushPadding(final int padding) {
		BaseEntry entry = entryStack.peek();
		Log.d(TAG, "+++ pushPadding: " + entry.tagName);
		int newPadding = padding;
		if (!this.paddingStack.isEmpty()) {
			newPadding += this.paddingStack.peek();
		}
		this.paddingStack.push(newPadding);
	}

	public void popPadding() {
		BaseEntry entry = entryStack.peek();
		Log.d(TAG, "--- popPadding: " + entry.tagName);
		// A pop on an empty stack is ignored.
		if (!this.paddingStack.isEmpty()) {
			this.paddingStack.pop();
		}
	}

	/**
	 * Switches how processText handles leading whitespace; initBeforeParse resets it to false.
	 */
	public void setFormatted(final boolean isFormatted) {
		this.isFormatted = isFormatted;
	}

	/**
	 * Returns the innermost open link, or null when no link is open.
	 */
	public HMHyperlink getCurrentHyperLink() {
		return this.linkStack.isEmpty() ? null : this.linkStack.peek();
	}

	public List<HMParagraph> getParagraphs() {
		return paragraphs;
	}

	/**
	 * Every text flushed while this value is on the stack receives the stack through
	 * setCornerList.
	 */
	public void pushCorner(int type) {
		cornerStack.push(type);
	}

	/**
	 * Must pair with pushCorner, because popping an empty java.util.Stack throws
	 * EmptyStackException.
	 */
	public void popCorner() {
		cornerStack.pop();
	}

	public File getXhtmlFile() {
		return this.xhtmlFile;
	}
}
