/*
 * Opens a reader paragraph when the element starts and closes it when it ends; the stored control
 * value takes no part in either step.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagParagraphWithControlAction extends XHTMLTextModeTagAction {
	private int control;

	public XHTMLTagParagraphWithControlAction(int control) {
		this.control = control;
	}

	@Override
	public void doAtStart(BaseXHTMLReader reader, Map<String, String> tagAttrs) {
		reader.beginParagraph(true);
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		reader.endParagraph();
	}

}
