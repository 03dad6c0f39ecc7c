package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.stream.StreamXHTMLReader;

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
	public void doAtStart(StreamXHTMLReader reader, Map<String, String> tagAttrs) {
		reader.beginParagraph(true);
	}

	@Override
	public void doAtEnd(StreamXHTMLReader reader) {
		reader.endParagraph();
	}

}
