package com.iflytek.epub.reader.xhtml.tagaction;

// The file-based XHTMLReader's form of the tag action that stream.tagaction holds for StreamXHTMLReader.

/**
 * Base for tags that act in every read state.
 */
public abstract class XHTMLGlobalTagAction extends XHTMLTagAction {

	@Override
	public boolean isEnabled(int readState) {
		return true;
	}

}
