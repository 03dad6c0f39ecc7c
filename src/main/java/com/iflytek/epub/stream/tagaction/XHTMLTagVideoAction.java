package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

/**
 * <p>
 * Title: <video> & <source>
 * </p>
 * <p>
 * Description: description of video when they are in the case of “video
 * supported”
 * </p>
 */
public class XHTMLTagVideoAction extends XHTMLTagAction {

	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> tagAttrs) {
		int state = reader.getReadState();
		// Moves state 2 to 3 while a video entry is open, so its source tags do not open entries
		// of their own.
		if (state == StreamXHTMLReader.XHTML_READ_BODY) {
			reader.setReadState(StreamXHTMLReader.XHTML_READ_VIDEO);
			reader.createVideoEntry(tagAttrs);
		}
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		int state = reader.getReadState();
		// Adds the entry and goes back to state 2 so that text reading can resume.
		if (state == StreamXHTMLReader.XHTML_READ_VIDEO) {
			reader.addVideoEntry();
			reader.setReadState(StreamXHTMLReader.XHTML_READ_BODY);
		}
	}

	@Override
	public boolean isEnabled(int readState) {
		// Stays enabled in state 3 so that the matching end tag is still seen.
		return readState == StreamXHTMLReader.XHTML_READ_BODY || readState == StreamXHTMLReader.XHTML_READ_VIDEO;
	}

}
