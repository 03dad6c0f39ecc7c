/*
 * Layout model of one paragraph: an ordered element list plus CSS lengths that are turned into
 * pixels on demand. The set* methods walk a BaseEntry and its parent chain and store the lengths
 * with the outermost ancestor first. The get* methods then fold those lists with a base width and
 * DisplayMetrics, so a setter must run before its getter returns anything but zero or the pseudo
 * indent. Margins also add the leftIndent/rightIndent pseudo indent, which depends on the
 * font-size list set by setFontSize.
 */
package com.iflytek.epub.reader.xhtml.model;

import android.util.DisplayMetrics;

import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.epub.reader.xhtml.entry.BaseEntry;
import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class HMParagraph {

	/** 左对齐 */
	public static final int ALIGN_LEFT = 1;
	/** 居中对齐 */
	public static final int ALIGN_CENTER = 2;
	/** 右对齐 */
	public static final int ALIGN_RIGHT = 3;
	/** 两端对齐 */
	public static final int ALIGN_JUSTIFY = 4;
	
	/** 附加信息：文本 */
	public static final int TEXT_PARAGRAPH = 0;
	/** 附加信息：目录树 */
	public static final int TREE_PARAGRAPH = 1;
	/** 附加信息：空行 */
	public static final int EMPTY_LINE_PARAGRAPH = 2;
	/** 附加信息：标志其段落前有跳转，可能进入下一局部 */
	public static final int BEFORE_SKIP_PARAGRAPH = 3;
	/** 附加信息：标志其段落后有跳转，可能进入下一局部 */
	public static final int AFTER_SKIP_PARAGRAPH = 4;
	/** 附加信息：大节末尾 */
	public static final int END_OF_SECTION_PARAGRAPH = 5;
	/** 附加信息：伪大节末尾 */
	public static final int PSEUDO_END_OF_SECTION_PARAGRAPH = 6;
	/** 附加信息：文章末尾 */
	public static final int END_OF_TEXT_PARAGRAPH = 7;
	/** 附加信息：加密章节 */
	public static final int ENCRYPTED_SECTION_PARAGRAPH = 8;

	/** 首行缩进 */
	public HMCSSEntry.LengthType firstLineIndent;
	/** 段左缩进 */
	private List<HMCSSEntry.LengthType> leftPadding;
	/** 段右缩进 */
	private List<HMCSSEntry.LengthType> rightPadding;
	/** 段左边距 */
	private List<HMCSSEntry.LengthType> leftMargin;
	/** 段右边距 */
	private List<HMCSSEntry.LengthType> rightMargin;
	/** 段落间距，段后 */
	private HMCSSEntry.LengthType spaceAfter;
	/** 段落间距，段前 */
	private HMCSSEntry.LengthType spaceBefore;
	/** 字体大小继承树 */
	private List<HMCSSEntry.LengthType> fontSize;
	/** 水平对齐方式 */
	private int textAlign;
	/** 字符缩进 */
	public int leftIndent;
	/** 字符缩进 */
	public int rightIndent;
	/** 该段落中的元素 */
	public List<HMParagraphElement> elements;
	
	/**
	 * Starts with a zero first-line indent and left alignment; the spacing and length lists stay
	 * null until their setters run.
	 */
	public HMParagraph() {
		firstLineIndent = new HMCSSEntry.LengthType((short) 0, 0);
		textAlign = ALIGN_LEFT;// 默认左端对齐
		elements = new ArrayList<HMParagraphElement>();
	}

	/**
	 * Null elements are dropped, so elements never holds null.
	 */
	public void addElement(HMParagraphElement elem) {
		if (elem != null) {
			elements.add(elem);
		}
	}

	/**
	 * 判断段落是否为空
	 * @return
	 */
	public boolean isEmpty() {
		// A paragraph with no elements still counts as non-empty when it carries space before or
		// after.
		return (ListUtils.isEmpty(elements) && spaceBefore == null && spaceAfter == null);
	}

	/**
	 * 判断段落是否有段前或段后
	 * @return
	 */
	public boolean hasSpace() {
		return (spaceBefore != null || spaceAfter != null);
	}

	/**
	 * 判断段落是否只有段前或段后
	 * @return
	 */
	public boolean isOnlySpace() {
		return (ListUtils.isEmpty(elements) && (spaceBefore != null || spaceAfter != null));
	}

	/**
	 * 判断段落元素是否为空
	 * @return
	 */
	public boolean isElementEmpty() {
		return ListUtils.isEmpty(elements);
	}

	/**
	 * Each setter builds a fresh list, so calling it again replaces the old values rather than
	 * appending to them.
	 */
	public void setLeftMargin(BaseEntry entry) {
		leftMargin = new ArrayList<HMCSSEntry.LengthType>();
		setLength(entry, leftMargin, HMCSSEntry.LENGTH_MARGIN_LEFT);
	}
	
	public float getLeftMargin(float baseWidth, DisplayMetrics dm) {
		return getLength(HMCSSEntry.LENGTH_MARGIN_LEFT, leftMargin, baseWidth, dm);
	}

	public void setRightMargin(BaseEntry entry) {
		rightMargin = new ArrayList<HMCSSEntry.LengthType>();
		setLength(entry, rightMargin, HMCSSEntry.LENGTH_MARGIN_RIGHT);
	}
	
	public float getRightMargin(float baseWidth, DisplayMetrics dm) {
		return getLength(HMCSSEntry.LENGTH_MARGIN_RIGHT, rightMargin, baseWidth, dm);
	}

	public void setLeftPadding(BaseEntry entry) {
		leftPadding = new ArrayList<HMCSSEntry.LengthType>();
		setLength(entry, leftPadding, HMCSSEntry.LENGTH_PADDING_LEFT);
	}
	
	public float getLeftPadding(float baseWidth, DisplayMetrics dm) {
		return getLength(HMCSSEntry.LENGTH_PADDING_LEFT, leftPadding, baseWidth, dm);
	}

	public void setRightPadding(BaseEntry entry) {
		rightPadding = new ArrayList<HMCSSEntry.LengthType>();
		setLength(entry, rightPadding, HMCSSEntry.LENGTH_PADDING_RIGHT);
	}
	
	public float getRightPadding(float baseWidth, DisplayMetrics dm) {
		return getLength(HMCSSEntry.LENGTH_PADDING_RIGHT, rightPadding, baseWidth, dm);
	}
	
	/**
	 * Margin plus padding on one side; the margin part includes the leftIndent pseudo indent.
	 */
	public float getLeftMP(float baseWidth, DisplayMetrics dm) {
		return getLeftMargin(baseWidth, dm) + getLeftPadding(baseWidth, dm);
	}
	
	public float getRightMP(float baseWidth, DisplayMetrics dm) {
		return getRightMargin(baseWidth, dm) + getRightPadding(baseWidth, dm);
	}
	
	/**
	 * Climbs from entry to the root and pushes each supported, non-null length. Popping the stack
	 * reverses the order, so listLength holds the root-most value first and entry's own value
	 * last. Entries without a style or without the feature are skipped.
	 */
	private void setLength(BaseEntry entry, List<HMCSSEntry.LengthType> listLength, int featureIndex) {
		Stack<HMCSSEntry.LengthType> stack = new Stack<HMCSSEntry.LengthType>();
		while (entry != null) {
			HMCSSEntry style = entry.style;
			if (style != null) {
				if (style.isFeatureSupported(featureIndex)) {
					HMCSSEntry.LengthType lengthType = style.getLengthType(featureIndex);
					if (lengthType != null) {
						stack.push(lengthType);
					}
				}
			}
			entry = entry.parent;
		}
		while (!stack.isEmpty()) {
			listLength.add(stack.pop());
		}
	}
	
	/**
	 * Sums the lengths in list order, so relative units depend on what came before. With baseWidth
	 * 20, [20px, 50%] gives 20 + 50*20/100 = 30, and [20px, 100 ex] gives 20 + 100*20/2/100 = 30.
	 * A percent or ex value first in the list adds nothing, because width is still 0. Points
	 * convert through xdpi, so 12pt at xdpi 240 is 40px. Units not listed add nothing.
	 */
	private float getLength(int index, List<HMCSSEntry.LengthType> listLength, float baseWidth, DisplayMetrics dm) {
		float width = 0;
		if (ListUtils.isNotEmpty(listLength)) {
			width = 0;
			Iterator<HMCSSEntry.LengthType> iterator = listLength.iterator();
			while (iterator.hasNext()) {
				HMCSSEntry.LengthType lengthType = iterator.next();
				switch (lengthType.unit) {
					case HMCSSEntry.SIZE_UNIT_PIXEL:
						width += lengthType.size;
						break;
					case HMCSSEntry.SIZE_UNIT_POINT:
						width += lengthType.size * dm.xdpi / 72.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_EM_100:
						width += lengthType.size * baseWidth / 100.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_REM_100:
						width += lengthType.size * baseWidth / 100.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_EX_100:
						// 以已累计的长度为基准
						width += lengthType.size * width / 2.0f / 100.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_PERCENT:
						width += lengthType.size * width / 100.0f;
						break;
				}
			}
		}
		// Each pseudo indent step adds two font sizes: font size 16 with leftIndent 1 adds 32.
		// This runs even when no CSS lengths were set.
		if (index == HMCSSEntry.LENGTH_MARGIN_LEFT && leftIndent > 0) {// 伪属性处理
			width += getFontSize(baseWidth, dm) * 2 * leftIndent;
		} else if (index == HMCSSEntry.LENGTH_MARGIN_RIGHT && rightIndent > 0) {// 伪属性处理
			width += getFontSize(baseWidth, dm) * 2 * rightIndent;
		}
		return width;
	}
	
	/**
	 * Reads only entry's own style, not its ancestors, and entry must be non-null. Without the
	 * feature the indent becomes null and getFirstLineIndent returns 0.
	 */
	public void setFirstLineIndent(BaseEntry entry) {
		HMCSSEntry style = entry.style;
		if (style != null && style.isFeatureSupported(HMCSSEntry.LENGTH_FIRST_LINE_INDENT)) {
			firstLineIndent = style.getLengthType(HMCSSEntry.LENGTH_FIRST_LINE_INDENT);
		} else {
			firstLineIndent = null;
		}
	}
	
	/**
	 * Every relative unit is measured against baseWidth alone. For example, 200 em_100 at
	 * baseWidth 16 gives 32, and the same value in ex halves that to 16.
	 */
	public float getFirstLineIndent(float baseWidth, DisplayMetrics dm) {
		float spaceF = 0;
		if (firstLineIndent != null) {
			switch (firstLineIndent.unit) {
				case HMCSSEntry.SIZE_UNIT_PIXEL:
					spaceF = firstLineIndent.size;
					break;
				case HMCSSEntry.SIZE_UNIT_POINT:
					spaceF = firstLineIndent.size * dm.xdpi / 72.0F;
					break;
				case HMCSSEntry.SIZE_UNIT_EM_100:
					spaceF = firstLineIndent.size * baseWidth / 100.0F;
					break;
				case HMCSSEntry.SIZE_UNIT_REM_100:
					spaceF = firstLineIndent.size * baseWidth / 100.0F;
					break;
				case HMCSSEntry.SIZE_UNIT_EX_100:
					spaceF = firstLineIndent.size * baseWidth / 2.0F / 100.0F;
					break;
				case HMCSSEntry.SIZE_UNIT_PERCENT:
					spaceF = firstLineIndent.size * baseWidth / 100.0F;
					break;
				default:
					// 未知单位时返回基准宽度
					spaceF = baseWidth;
					break;
			}
		}
		return spaceF;
	}
	
	public void setSpaceAfter(HMCSSEntry.LengthType spaceAfter) {
		this.spaceAfter = spaceAfter;
	}
	
	public HMCSSEntry.LengthType getSpaceAfter() {
		return spaceAfter;
	}

	public void setSpaceBefore(HMCSSEntry.LengthType spaceBefore) {
		this.spaceBefore = spaceBefore;
	}

	public HMCSSEntry.LengthType getSpaceBefore() {
		return spaceBefore;
	}
	
	public float getSpaceBeforeF(float fontBaseWidth, float screenBaseWidth, DisplayMetrics dm) {
		return getSpaceF(fontBaseWidth, screenBaseWidth, spaceBefore, dm);
	}
	
	public float getSpaceAfterF(float fontBaseWidth, float screenBaseWidth, DisplayMetrics dm) {
		return getSpaceF(fontBaseWidth, screenBaseWidth, spaceAfter, dm);
	}
	
	/**
	 * em, ex and percent use fontBaseWidth while rem uses screenBaseWidth; a null space or an
	 * unlisted unit yields 0. With fontBaseWidth 16, 150 em_100 gives 24.
	 */
	private float getSpaceF(float fontBaseWidth, float screenBaseWidth, HMCSSEntry.LengthType space, DisplayMetrics dm) {
		float spaceF = 0;
		if (space != null) {
			switch (space.unit) {
				case HMCSSEntry.SIZE_UNIT_PIXEL:
					spaceF = space.size;
					break;
				case HMCSSEntry.SIZE_UNIT_POINT:
					spaceF = space.size * dm.xdpi / 72.0f;
					break;
				case HMCSSEntry.SIZE_UNIT_EM_100:
					spaceF = space.size * fontBaseWidth / 100.0f;
					break;
				case HMCSSEntry.SIZE_UNIT_REM_100:
					spaceF = space.size * screenBaseWidth / 100.0f;
					break;
				case HMCSSEntry.SIZE_UNIT_EX_100:
					spaceF = space.size * fontBaseWidth / 2.0f / 100.0f;
					break;
				case HMCSSEntry.SIZE_UNIT_PERCENT:
					spaceF = space.size * fontBaseWidth / 100.0f;
					break;
			}
		}
		return spaceF;
	}

	/**
	 * Collects font-size values from entry up through its ancestors and stops after the first
	 * value whose isUnitAbstract(true) is true, so nothing above it is read. The list is stored
	 * root-most first.
	 */
	public void setFontSize(BaseEntry entry) {
		Stack<HMCSSEntry.LengthType> stack = new Stack<HMCSSEntry.LengthType>();
		while (entry != null) {
			HMCSSEntry style = entry.style;
			if (style != null) {
				if (style.isFeatureSupported(HMCSSEntry.LENGTH_FONT_SIZE)) {
					HMCSSEntry.LengthType lengthType = style.getLengthType(HMCSSEntry.LENGTH_FONT_SIZE);
					stack.push(lengthType);
					if (lengthType.isUnitAbstract(true)) {
						break;
					}
				} else if (style.isFeatureSupported(32)) {
				}
			}
			entry = entry.parent;
		}
		fontSize = new ArrayList<HMCSSEntry.LengthType>();
		while (!stack.isEmpty()) {
			fontSize.add(stack.pop());
		}
	}
	
	/**
	 * Applies each stored value in turn, and each relative one scales from the size just computed.
	 * Base 16 with [24px, 50%] gives 24, then 12, while rem always scales from base 16. An empty
	 * or unset list returns baseFontSize.
	 */
	public float getFontSize(float baseFontSize, DisplayMetrics dm) {
		float fontSize = baseFontSize;
		if (!ListUtils.isEmpty(this.fontSize)) {// 以默认设置的字号为基准
			float parentFontSize = baseFontSize;
			Iterator<HMCSSEntry.LengthType> iterator = this.fontSize.iterator();
			while (iterator.hasNext()) {
				HMCSSEntry.LengthType lengthType = iterator.next();
				switch (lengthType.unit) {
					case HMCSSEntry.SIZE_UNIT_PIXEL:
						fontSize = lengthType.size;
						break;
					case HMCSSEntry.SIZE_UNIT_POINT:
						fontSize = lengthType.size * dm.xdpi / 72.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_EM_100:
						fontSize = lengthType.size * parentFontSize / 100.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_REM_100:
						fontSize = lengthType.size * baseFontSize / 100.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_EX_100:
						fontSize = lengthType.size * parentFontSize / 2.0f / 100.0f;
						break;
					case HMCSSEntry.SIZE_UNIT_PERCENT:
						fontSize = lengthType.size * parentFontSize / 100.0f;
						break;
				}
				// fontSize与parentFontSize在这里一致
				parentFontSize = fontSize;
			}// 以上代码的逻辑实现是：根据字号继承树中的设置值设置字号
		}
		return fontSize;
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	/**
	 * The stored value is kept exactly as setTextAlign gave it; only this read maps justify to
	 * left.
	 */
	public int getTextAlign() {
		int textAlign = this.textAlign;
		if (textAlign == ALIGN_JUSTIFY) {// 两端对齐转为左对齐
			textAlign = ALIGN_LEFT;
		}
		return textAlign;
	}
	
	public int size() {
		return elements.size();
	}

	/**
	 * True only when the last element is an HMEmptyLineElement; an empty list gives false.
	 */
	public boolean isLastEmptyLine() {
		HMParagraphElement lastItem = ListUtils.getLastItem(elements);
		return (lastItem != null && lastItem instanceof HMEmptyLineElement);
	}
	
}
