/*
 * Turns the element into its own reader paragraph, pushing a fixed extra padding at start and
 * popping it at end when padding is positive.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagParagraphAction extends XHTMLTextModeTagAction {
	private int padding = 0;
	private int textKind;

	public XHTMLTagParagraphAction(int textKind) {
		this.textKind = textKind;
	}

	public XHTMLTagParagraphAction(int textKind, int padding) {
		this.padding = padding;		
	}

	@Override
	public void doAtStart(BaseXHTMLReader reader, Map<String, String> tagAttrs) {
		reader.beginParagraph(true);
		if (padding > 0) {
			reader.pushPadding(padding);
		}
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		// The same padding test as at start means every push is matched by exactly one pop, made
		// before the paragraph closes, the reverse of the opening order.
		if (padding > 0) {
			reader.popPadding();
		}
		reader.endParagraph();
	}

}
