/*
 * Body-only text-mode action whose start and end handlers are empty, so the element itself changes
 * nothing in the reader.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagSvgAction extends XHTMLTextModeTagAction {

	@Override
	public void doAtStart(final BaseXHTMLReader reader,
			Map<String, String> tagAttrs) {
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
	}

}
