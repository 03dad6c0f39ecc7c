/*
 * Deprecated global tag action whose start and end handlers are empty, so the element leaves the
 * reader's state unchanged.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

@Deprecated
public class XHTMLTagSectionAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(final BaseXHTMLReader reader, Map<String, String> tagAttrs) {
	}

	@Override
	public void doAtEnd(final BaseXHTMLReader reader) {
	}

}
