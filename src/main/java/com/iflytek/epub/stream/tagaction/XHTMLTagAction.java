/*
 * Defines the hooks of a tag handler: doAtStart receives the reader and the tag's attributes,
 * doAtEnd receives the reader, and isEnabled says whether the action applies in a given read
 * state. The package-private constructor limits subclasses to this package.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public abstract class XHTMLTagAction {

	XHTMLTagAction() {
	}

	abstract public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes);

	abstract public void doAtEnd(BaseXHTMLReader reader);

	abstract public boolean isEnabled(int readState);

}
