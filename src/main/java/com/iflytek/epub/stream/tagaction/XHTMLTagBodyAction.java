package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagBodyAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {
		// Counting nested body tags means only the last closing one resets the read state to 0.
		reader.bodyCount++;
		if (reader.bodyCount > 0) {
			reader.setReadState(2);
			reader.beginParagraph(false);
		}

	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		reader.endParagraph();

		reader.bodyCount--;
		if (reader.bodyCount <= 0) {
			reader.setReadState(0);
		}
	}
}
