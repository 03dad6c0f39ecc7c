package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

/**
 * One handler per XHTML tag; isEnabled lets the reader skip the handler in read states where it
 * does not apply.
 */
public abstract class XHTMLTagAction {

	XHTMLTagAction() {
	}

	abstract public void doAtStart(StreamXHTMLReader reader,
			Map<String, String> attributes);

	abstract public void doAtEnd(StreamXHTMLReader reader);

	abstract public boolean isEnabled(int readState);

}
