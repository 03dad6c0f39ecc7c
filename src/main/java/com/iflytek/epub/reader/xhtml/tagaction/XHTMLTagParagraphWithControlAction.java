package com.iflytek.epub.reader.xhtml.tagaction;

// The file-based XHTMLReader's form of the tag action that stream.tagaction holds for StreamXHTMLReader.

import com.iflytek.epub.reader.xhtml.XHTMLReader;

import java.util.Map;

/**
 * Opens and closes a paragraph exactly as a plain paragraph does; the control value is kept but
 * not read here.
 */
public class XHTMLTagParagraphWithControlAction extends XHTMLTextModeTagAction {
	private int control;

	public XHTMLTagParagraphWithControlAction(int control) {
		this.control = control;
	}

	@Override
	public void doAtStart(XHTMLReader reader, Map<String, String> tagAttrs) {
		reader.beginParagraph(true);
	}

	@Override
	public void doAtEnd(XHTMLReader reader) {
		reader.endParagraph();
	}

}
