/*
 * Base type for items inside a paragraph. It holds an optional hyperlink, the id of the owning tag
 * and the ids of its enclosing tags, and a font-size inheritance list. Subclasses override draw,
 * isContentElement and getContentLength; the base draws nothing and reports no content.
 * setFontSize and getFontSize work out font sizes the same way as in HMParagraph: they walk the
 * BaseEntry parent chain and fold the values from the outermost ancestor inward.
 */
package com.iflytek.epub.reader.xhtml.model;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.iflytek.epub.css.HMCSSEntry;
import com.iflytek.epub.reader.xhtml.entry.BaseEntry;
import com.iflytek.lab.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class HMParagraphElement {
	
	/** 超链接 */
	protected HMHyperlink link;
	/** 所属节点 */
	private String tagId;
	/** 所属节点id树 */
	private List<String> idList;
	/** 字体大小继承树 */
	private List<HMCSSEntry.LengthType> fontSize;
	
	public HMParagraphElement(HMHyperlink link) {
		this.link = link;
	}

	/**
	 * The base implementation draws nothing and returns null.
	 */
	public Point draw(int left, int top, Point borderPoint, int fontColor, Canvas canvas) {
		return null;
	}

	public void setLink(HMHyperlink link) {
		this.link = link;
	}
	
	/**
	 * Hides a link whose target string is null, so callers see either a usable link or null;
	 * subclasses can still reach the raw field.
	 */
	public HMHyperlink getLink() {
		return (link == null || !link.isValid()) ? null : link;
	}
	
	/**
	 * 设置所属节点
	 * @param tagId
	 */
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	/**
	 * 获取所属节点
	 * @return
	 */
	public String getTagId() {
		return tagId;
	}
	
	/**
	 * 设置所属节点id树
	 * @param idList 标签节点层层嵌套，idList即保存了依次关系的tagId
	 */
	public void setIdList(List<String> idList) {
		// The list is stored as passed, so later changes the caller makes to it show through here.
		this.idList = idList;
	}
	
	public List<String> getIdList() {
		return idList;
	}
	
	/**
	 * False when no id list was set.
	 */
	public boolean containsId(String id) {
		boolean res = (idList != null && idList.contains(id));
		return res;
	}
	
	/**
	 * Walks up the parent chain and stops after the first value whose isUnitAbstract(true) holds.
	 * Popping the stack puts the outermost collected value first.
	 */
	public void setFontSize(BaseEntry baseEntry) {
		Stack<HMCSSEntry.LengthType> stack = new Stack<HMCSSEntry.LengthType>();
		while (baseEntry != null) {
			HMCSSEntry style = baseEntry.style;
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
			baseEntry = baseEntry.parent;
		}
		fontSize = new ArrayList<HMCSSEntry.LengthType>();
		while (!stack.isEmpty()) {
			fontSize.add(stack.pop());
		}
	}
	
	/**
	 * Example: base 16 with [150 em_100, 200 ex_100] gives 150*16/100 = 24, then 200*24/2/100 =
	 * 24.
	 */
	public float getFontSize(float baseFontSize, DisplayMetrics dm) {
		float fontSize = baseFontSize;
		if (ListUtils.isNotEmpty(this.fontSize)) {// 以默认设置的字号为基准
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
	
	public boolean isContentElement() {
		return false;
	}

	public int getContentLength() {
		return 0;
	}
	
	
}
