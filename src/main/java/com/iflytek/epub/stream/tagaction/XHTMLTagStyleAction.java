/*
 * Tracks style blocks through the reader's read state. A start tag with any non-blank type
 * attribute, seen while nothing is being read, switches the reader to style reading, and the
 * matching end tag switches it back.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.epub.stream.StreamXHTMLReader;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Map;

public class XHTMLTagStyleAction extends XHTMLGlobalTagAction {
	private final static String TYPE = "text/css";

	@Override
	public void doAtStart(BaseXHTMLReader reader, Map<String, String> tagAttrs) {
		String type = ListUtils.findFromMap(tagAttrs, "type");
		if (!StringUtils.isBlank(type)
				&& reader.getReadState() == StreamXHTMLReader.XHTML_READ_NOTHING) {
			reader.setReadState(StreamXHTMLReader.XHTML_READ_STYLE);
		}
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		int state = reader.getReadState();
		// Resets only from the style state, so an end tag met in any other state leaves that state
		// alone.
		if (state == StreamXHTMLReader.XHTML_READ_STYLE) {
			reader.setReadState(StreamXHTMLReader.XHTML_READ_NOTHING);
		}
	}

}
