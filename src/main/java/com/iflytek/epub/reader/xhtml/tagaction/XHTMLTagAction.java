package com.iflytek.epub.reader.xhtml.tagaction;

// The file-based XHTMLReader's form of the tag action that stream.tagaction holds for StreamXHTMLReader.

import com.iflytek.epub.reader.xhtml.XHTMLReader;

import java.util.Map;

/**
 * One handler per XHTML tag; isEnabled lets the reader skip the handler in read states where it
 * does not apply.
 */
public abstract class XHTMLTagAction {

	XHTMLTagAction() {
	}

	abstract public void doAtStart(XHTMLReader reader,
			Map<String, String> attributes);

	abstract public void doAtEnd(XHTMLReader reader);

	abstract public boolean isEnabled(int readState);

}
