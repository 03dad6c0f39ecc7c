package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

/**
 * Adds one level of indentation for the quoted block and removes it at the closing tag.
 */
public class XHTMLBlockQuoteAction extends XHTMLTextModeTagAction {
	@Override
	public void doAtStart(StreamXHTMLReader reader, Map<String, String> attributes) {
		reader.pushPadding(1);
	}

	@Override
	public void doAtEnd(StreamXHTMLReader reader) {
		reader.popPadding();
	}
}
