package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

/**
 * Claims the tag as a global action but does nothing at either end.
 */
public class XHTMLTagPseudoSectionAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(StreamXHTMLReader reader, Map<String, String> tagAttrs) {
	}

	@Override
	public void doAtEnd(StreamXHTMLReader reader) {
	}

}
