package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

/**
 * Recognised tag that produces nothing at start or end.
 */
public class XHTMLTagOpdsAction extends XHTMLTextModeTagAction {
	@Override
	public void doAtStart(StreamXHTMLReader reader,
			Map<String, String> attributes) {
	}

	@Override
	public void doAtEnd(StreamXHTMLReader reader) {
	}
}
