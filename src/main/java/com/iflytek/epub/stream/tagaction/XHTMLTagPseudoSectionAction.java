/*
 * Does nothing at the element's start or end, so the element adds no structure of its own to the
 * reader's output.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagPseudoSectionAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(BaseXHTMLReader reader, Map<String, String> tagAttrs) {
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
	}

}
