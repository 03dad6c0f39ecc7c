/*
 * Turns an anchor's href into an HMHyperlink pushed onto the reader's link stack, which doAtEnd
 * pops again. Internal hrefs are rewritten into a destination qualified by file name, a noteref
 * type turns the link into a footnote, and the link is marked internal when it points into the
 * current file.
 */
package com.iflytek.epub.stream.tagaction;

import android.text.TextUtils;

import com.iflytek.epub.reader.xhtml.model.HMHyperlink;
import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Map;

public class XHTMLTagHyperlinkAction extends XHTMLTextModeTagAction {
	
	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {

		final String attrHrefValue = ListUtils.findFromMap(attributes, "href");
		String mXhtmlFileName = reader.mXhtmlFileName;

		if (StringUtils.isNotBlank(attrHrefValue)) {
			String destinationId, destinationFile = null;
			int linkType = referenceType(attrHrefValue);
			// The decoded href, with an empty string as the fallback, is the starting destination
			// for every link type.
			destinationId = StringUtils.decodeHttpUrl(attrHrefValue, "");
			boolean internal = false;
			if (linkType == INTERNAL_HYPERLINK) {
				String type = ListUtils.findFromMap(attributes, "epub:type");
				if (StringUtils.isBlank(type)) {
					// When epub:type is missing or blank, the alternative attribute key is looked
					// up ignoring case.
					type = ListUtils.findFromMapIgnoreCase(attributes, "epubu0003atype");
				}

				if (TextUtils.equals(type, "noteref")) {
					linkType = FOOTNOTE;
				}

				// Example: inside "ch1.xhtml", the href "#n3" becomes the destination
				// "ch1.xhtml#n3" with destination file "ch1.xhtml".
				if (destinationId.startsWith("#")) { // 为章节内链接
					destinationId = mXhtmlFileName + destinationId;
					internal = true;
					destinationFile = mXhtmlFileName;
				} else {
					int n = destinationId.indexOf("#");
					// Example: "ch2.xhtml#p4" becomes the reader's resolved path for "ch2.xhtml"
					// followed by "#p4". Without a '#', the whole href is resolved as a file path.
					if (n > 0) {// 为跨章节链接
						destinationFile = reader.getHrefPath(
								destinationId.substring(0, n));
						destinationId = destinationFile
								+ destinationId.substring(n);
					} else {
						destinationFile = reader.getHrefPath(
								destinationId);
						destinationId = destinationFile;
					}
				}
			}

			// For non-internal link types destinationFile is still null at this point, so internal
			// stays false.
			if (!internal) {
				if (destinationFile != null && mXhtmlFileName != null) {
					internal = FileUtils.isSameFileSimple(destinationFile, mXhtmlFileName);
				}
			}

			HMHyperlink hyperlink = new HMHyperlink(linkType, destinationId,
					internal);
			reader.pushHyperLink(hyperlink);
		} else {
			// A blank href still pushes a link with type 0, so every start has exactly one entry
			// for doAtEnd to pop.
			reader.pushHyperLink(new HMHyperlink(0, null, false));
		}
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		if (reader.popHyperLink().linkType != 0) {
		}
	}
}
