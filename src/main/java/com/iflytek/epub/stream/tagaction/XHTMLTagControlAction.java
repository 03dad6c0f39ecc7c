/*
 * Handles an inline control tag whose type is fixed at construction. Only the SUP and SUB types
 * act: they push a corner of that type on start and pop it on end, while every other type does
 * nothing.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagControlAction extends XHTMLTextModeTagAction {

	private int tagType;

	public XHTMLTagControlAction(int tagType) {
		this.tagType = tagType;
	}

	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {

		if (this.tagType == SUP
				|| this.tagType == SUB) {
			reader.pushCorner(tagType);
		}

	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		if (this.tagType == SUP
				|| this.tagType == SUB) {
			reader.popCorner();
		}
	}
}
