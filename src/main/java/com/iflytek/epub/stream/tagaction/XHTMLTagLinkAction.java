/*
 * Loads external stylesheets: a link tag whose rel and type equal "stylesheet" and "text/css" has
 * its non-blank href passed to the reader's CSS parser. Being a global action, it runs in any read
 * state.
 */
package com.iflytek.epub.stream.tagaction;

import android.text.TextUtils;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Map;

public class XHTMLTagLinkAction extends XHTMLGlobalTagAction {
	public static final String REL = "stylesheet";
	public static final String TYPE = "text/css";

	@Override
	public void doAtStart(BaseXHTMLReader reader, Map<String, String> attributes) {
		final String rel = ListUtils.findFromMap(attributes, "rel");
		// A missing attribute becomes an empty string before lower-casing, so rel="StyleSheet"
		// matches, while a link with no type attribute is skipped.
		final String relString = StringUtils.ifNull(rel, "").toLowerCase();
		final String type = ListUtils.findFromMap(attributes, "type");
		final String typeString = StringUtils.ifNull(type, "").toLowerCase();

		if (TextUtils.equals(relString, REL) && TextUtils.equals(typeString, TYPE)) {
			final String href = ListUtils.findFromMap(attributes, "href");
			if (!StringUtils.isBlank(href)) {
				reader.parseFileCSS(href);
			}
		}
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
	}

}
