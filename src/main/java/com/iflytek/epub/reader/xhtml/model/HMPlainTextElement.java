/*
 * Run of text inside a paragraph, together with its own CSS style, the tag name it came from and a
 * list of nested superscript/subscript markers. The style is stored through copy() and the marker
 * list as a new ArrayList. The is* queries read these to decide vertical position and font
 * modifiers, and a missing style makes every font-modifier query false.
 */
package com.iflytek.epub.reader.xhtml.model;

import android.text.TextUtils;

import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.epub.stream.tagaction.XHTMLTextModeTagAction;
import com.iflytek.lab.bean.Boolean3;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HMPlainTextElement extends HMParagraphElement {

	/** 内容 */
	private String text;
	/** 样式 */
	private HMCSSEntry style;
	/**角标列表 */
	private List<Integer> cornerList;
	public String mTagName;
	
	public HMPlainTextElement(HMHyperlink link, String text) {
		super(link);
		this.text = text;
	}

	/**
	 * Never returns null: a null text reads as an empty string, though toString prints the raw
	 * field.
	 */
	public String getText() {
		return (text == null) ? "" : text;
	}

	public void setStyle(HMCSSEntry style) {
		this.style = (style != null) ? style.copy() : null;
	}
	
	/**
	 * Blank names never match, even when mTagName is also blank or null.
	 */
	public boolean isTag(String name) {
		return (StringUtils.isBlank(name)) ? false : TextUtils.equals(name, mTagName);
	}

	@Override
	public String toString() {
		return "[" + buildCornel() + "文本：" + text + "]"; 
	}
	
	private String buildCornel() {
		return ListUtils.isEmpty(cornerList) ? "" : (
				"角标：" + getCornel() + ", "
				);
	}

	/**
	 * Joins the markers the code labels as superscript and subscript, in list order, with "->";
	 * other values are skipped, so a superscript then a subscript gives "上标->下标".
	 */
	private String getCornel() {
		StringBuilder cornel = new StringBuilder();
		boolean bFirst = true;
		for (int corner: cornerList) {
			if (corner == 20) {// 上标
				if (!bFirst) {
					cornel.append("->");
				}
				cornel.append("上标");
				bFirst = false;
			} else if (corner == 19) {// 下标
				if (!bFirst) {
					cornel.append("->");
				}
				cornel.append("下标");
				bFirst = false;
			}
		}
		return cornel.toString();
	}

	/**
	 * A null or empty list leaves any earlier list in place instead of clearing it.
	 */
	public void setCornerList(List<Integer> cornerList) {
		if (ListUtils.isNotEmpty(cornerList)) {
			this.cornerList = new ArrayList<Integer>(cornerList);
		}
	}
	
	public List<Integer> getCornerList() {
		return cornerList;
	}

	public HMCSSEntry getStyle() {
		return style;
	}
	
	/**
	 * The last marker, which is the innermost tag, decides; failing that, a vertical-align of sub
	 * in the style also counts.
	 */
	public boolean isSub() {
		return (ListUtils.isNotEmpty(cornerList) && cornerList.get(cornerList.size() - 1) == XHTMLTextModeTagAction.SUB) || (
				style != null
				&& style.isFeatureSupported(HMCSSEntry.NON_LENGTH_VERTICAL_ALIGN)
				&& style.verticalAlignCode() == HMCSSEntry.VERTICAL_ALIGN_SUB);
	}
	
	public boolean isSup() {
		return (ListUtils.isNotEmpty(cornerList) && cornerList.get(cornerList.size() - 1) == XHTMLTextModeTagAction.SUP) || (
				style != null
				&& style.isFeatureSupported(HMCSSEntry.NON_LENGTH_VERTICAL_ALIGN)
				&& style.verticalAlignCode() == HMCSSEntry.VERTICAL_ALIGN_SUPER);
	}
	
	public boolean isSupOrSub() {
		return isSub() || isSup();
	}

	/**
	 * Only an explicit TRUE from the style counts, so any other Boolean3 value reads as not bold.
	 */
	public boolean isBold() {
		return (style != null)
				&& (style.fontModifier(HMCSSEntry.FONT_MODIFIER_BOLD) == Boolean3.TRUE);
	}

	public boolean isItalic() {
		return (style != null)
				&& (style.fontModifier(HMCSSEntry.FONT_MODIFIER_ITALIC) == Boolean3.TRUE);
	}
	
	public boolean isUnderline() {
		return (style != null)
				&& (style.fontModifier(HMCSSEntry.FONT_MODIFIER_UNDERLINED) == Boolean3.TRUE);
	}
	
	public boolean isStrikedThrough() {
		return (style != null)
				&& (style.fontModifier(HMCSSEntry.FONT_MODIFIER_STRIKEDTHROUGH) == Boolean3.TRUE);
	}

	@Override
	public boolean isContentElement() {
		return true;
	}

	/**
	 * Counts the characters of the text, whereas an image counts as one.
	 */
	@Override
	public int getContentLength() {
		return StringUtils.length(text);
	}
	
}
