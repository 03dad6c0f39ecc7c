/*
 * Handles preformatted blocks: pending text is flushed before formatted mode turns on, so earlier
 * text keeps normal handling, and formatted mode is switched off only after the paragraph closes.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagPreAction extends XHTMLTextModeTagAction {

	@Override
	public void doAtStart(BaseXHTMLReader reader, Map<String, String> tagAttrs) {
		reader.flushText();
		reader.setFormatted(true);
		reader.beginParagraph(false);
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		reader.endParagraph();
		reader.setFormatted(false);
	}

}
