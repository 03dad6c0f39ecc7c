package com.iflytek.epub.reader.xhtml.tagaction;

// The file-based XHTMLReader's form of the tag action that stream.tagaction holds for StreamXHTMLReader.

import com.iflytek.epub.reader.xhtml.XHTMLReader;

import java.util.Map;

/**
 * Adds one level of indentation for the quoted block and removes it at the closing tag.
 */
public class XHTMLBlockQuoteAction extends XHTMLTextModeTagAction {
	@Override
	public void doAtStart(XHTMLReader reader, Map<String, String> attributes) {
		reader.pushPadding(1);
	}

	@Override
	public void doAtEnd(XHTMLReader reader) {
		reader.popPadding();
	}
}
