/*
 * On a body tag's start, increments the reader's body counter, switches it to body reading and
 * opens a paragraph. On the end, closes the paragraph and decrements the counter, returning to
 * reading nothing once the counter is zero or below.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

public class XHTMLTagBodyAction extends XHTMLGlobalTagAction {

	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {
		reader.bodyCount++;
		if (reader.bodyCount > 0) {
			reader.setReadState(StreamXHTMLReader.XHTML_READ_BODY);
			reader.beginParagraph(false);
		}

	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		reader.endParagraph();

		reader.bodyCount--;
		if (reader.bodyCount <= 0) {
			reader.setReadState(StreamXHTMLReader.XHTML_READ_NOTHING);
		}
	}
}
