package com.iflytek.epub.reader.xhtml.tagaction;

// The file-based XHTMLReader's form of the tag action that stream.tagaction holds for StreamXHTMLReader.

import com.iflytek.epub.reader.xhtml.XHTMLReader;

import java.util.Map;

public class XHTMLTagPreAction extends XHTMLTextModeTagAction {

	@Override
	public void doAtStart(XHTMLReader reader, Map<String, String> tagAttrs) {
		// Pending text is flushed first so that it is not laid out as preformatted.
		reader.flushText();
		reader.setFormatted(true);
		reader.beginParagraph(false);
	}

	@Override
	public void doAtEnd(XHTMLReader reader) {
		// The paragraph ends while formatted mode is still on, and only then is the mode turned
		// off.
		reader.endParagraph();
		reader.setFormatted(false);
	}

}
