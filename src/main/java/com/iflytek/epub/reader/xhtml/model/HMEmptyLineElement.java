/*
 * Paragraph element with no link that marks an empty line and prints a fixed label.
 */
package com.iflytek.epub.reader.xhtml.model;

/**
 * 空行
 *
 */
public class HMEmptyLineElement extends HMParagraphElement {

	public HMEmptyLineElement() {
		super(null);
	}

	@Override
	public String toString() {
		return "[空行]";
	}
	
}
