package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

public class XHTMLTagPreAction extends XHTMLTextModeTagAction {

	@Override
	public void doAtStart(StreamXHTMLReader reader, Map<String, String> tagAttrs) {
		// Pending text is flushed first so that it is not laid out as preformatted.
		reader.flushText();
		reader.setFormatted(true);
		reader.beginParagraph(false);
	}

	@Override
	public void doAtEnd(StreamXHTMLReader reader) {
		// The paragraph ends while formatted mode is still on, and only then is the mode turned
		// off.
		reader.endParagraph();
		reader.setFormatted(false);
	}

}
