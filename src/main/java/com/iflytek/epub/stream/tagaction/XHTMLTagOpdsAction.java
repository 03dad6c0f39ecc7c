/*
 * A tag action accepted in text mode that has no effect, because both hooks are empty.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagOpdsAction extends XHTMLTextModeTagAction {
	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
	}
}
