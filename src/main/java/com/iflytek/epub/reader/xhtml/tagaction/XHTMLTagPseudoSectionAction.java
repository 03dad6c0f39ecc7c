package com.iflytek.epub.reader.xhtml.tagaction;

// The file-based XHTMLReader's form of the tag action that stream.tagaction holds for StreamXHTMLReader.

import com.iflytek.epub.reader.xhtml.XHTMLReader;

import java.util.Map;

/**
 * Claims the tag as a global action but does nothing at either end.
 */
public class XHTMLTagPseudoSectionAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(XHTMLReader reader, Map<String, String> tagAttrs) {
	}

	@Override
	public void doAtEnd(XHTMLReader reader) {
	}

}
