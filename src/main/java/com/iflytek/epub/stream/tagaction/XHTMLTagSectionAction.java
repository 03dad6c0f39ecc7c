package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

/**
 * Both ends are empty, so this tag produces no output.
 */
@Deprecated
public class XHTMLTagSectionAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(final StreamXHTMLReader reader, Map<String, String> tagAttrs) {
	}

	@Override
	public void doAtEnd(final StreamXHTMLReader reader) {
	}

}
