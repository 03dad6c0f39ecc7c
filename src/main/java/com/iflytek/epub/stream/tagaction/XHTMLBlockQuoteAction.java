/*
 * Pushes one padding level when a block-quote tag opens and pops it when the tag closes, so each
 * start needs a matching end.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLBlockQuoteAction extends XHTMLTextModeTagAction {
	@Override
	public void doAtStart(BaseXHTMLReader reader, Map<String, String> attributes) {
		reader.pushPadding(1);
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		reader.popPadding();
	}
}
