/*
 * Paragraph element with no link that carries a horizontal blank length; toString prints a fixed
 * label, not the length.
 */
package com.iflytek.epub.reader.xhtml.model;

/**
 * 横向空白元素
 *
 */
public class HMHorizontalSpaceElement extends HMParagraphElement {

	private int length;
	
	public HMHorizontalSpaceElement(int length) {
		super(null);
		this.length = length;
	}
	
	public int getLength() {
		return length;
	}
	
	@Override
	public String toString() {
		return "[空格]";
	}
	
}
