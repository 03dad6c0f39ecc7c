package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.epub.stream.StreamXHTMLReader;

import java.util.Map;

/**
 * <p>
 * Title: <video> & <source>
 * </p>
 * <p>
 * Description: description of video when they are in the case of “no video
 * supported”.
 * </p>
 */
public class XHTMLTagSourceAction extends XHTMLTagAction {

	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> tagAttrs) {
		int state = reader.getReadState();
		// A source tag starts an entry only from state 2; inside a video (state 3) no second entry
		// is made.
		if (state == StreamXHTMLReader.XHTML_READ_BODY) {
			reader.setReadState(StreamXHTMLReader.XHTML_READ_VIDEO);
			reader.createVideoEntry(tagAttrs);
		}
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		int state = reader.getReadState();
		// The entry is added but the state stays 3; only the video end returns it to 2.
		if (state == StreamXHTMLReader.XHTML_READ_VIDEO) {
			reader.addVideoEntry();
		}
	}

	@Override
	public boolean isEnabled(int readState) {
		return readState == StreamXHTMLReader.XHTML_READ_VIDEO;
	}

}
