package com.iflytek.epub.reader.xhtml.tagaction;

// The file-based XHTMLReader's form of the tag action that stream.tagaction holds for StreamXHTMLReader.

import com.iflytek.epub.reader.xhtml.XHTMLReader;

import java.util.Map;

public class XHTMLTagBodyAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(XHTMLReader reader,
			Map<String, String> attributes) {
		// Counting nested body tags means only the last closing one resets the read state to 0.
		reader.bodyCount++;
		if (reader.bodyCount > 0) {
			reader.setReadState(2);
			reader.beginParagraph(false);
		}

	}

	@Override
	public void doAtEnd(XHTMLReader reader) {
		reader.endParagraph();

		reader.bodyCount--;
		if (reader.bodyCount <= 0) {
			reader.setReadState(0);
		}
	}
}
