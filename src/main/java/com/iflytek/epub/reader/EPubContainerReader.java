/*
 * Reads META-INF/container.xml under an unpacked EPUB directory and stores the .opf package path
 * it names on an EPubContainer. parse drives an XMLParser that calls back into onXmlElementStart.
 * That callback records only rootfile elements nested inside rootfiles inside container.
 */
package com.iflytek.epub.reader;

import com.iflytek.epub.bean.EPubContainer;
import com.iflytek.epub.xml.XMLParser;
import com.iflytek.epub.xml.XmlElement;
import com.iflytek.lab.util.FileUtils;
import com.iflytek.lab.util.ListUtils;

import java.io.File;
import java.util.Map;

public class EPubContainerReader extends XMLReader {
	private final String ePubPath;
	private EPubContainer container;

	/**
	 * A null container is replaced by one built from the same path, so getContainer never returns
	 * null.
	 */
	public EPubContainerReader(String ePubPath, EPubContainer container) {
		this.ePubPath = ePubPath;
		this.container = container;
		if (container == null) {
			this.container = new EPubContainer(ePubPath);
		}
	}

	public EPubContainer getContainer() {
		return container;
	}

	public boolean parse() {
		String filePath = new File(ePubPath, "META-INF/container.xml")
				.getAbsolutePath();
		final XMLParser parser = new XMLParser();
		parser.setEPubReader(this);
		parser.init();

		// The parser's before and after checks bracket the chunked file read. parse returns true
		// only if both the read and the final check succeed, and it closes the parser after both
		// results are taken.
		parser.checkParseBefore();
		boolean r1 = FileUtils.readFile(filePath,
				new FileUtils.OnFileDataListener() {

					@Override
					public boolean onData(byte[] data, int offset, int length,
							boolean isAsset) {
						return parser.parse(data, length, isAsset);
					}
				});
		boolean r2 = parser.checkParseAfter();
		parser.close();
		return r1 && r2;
	}

	@Override
	public void onXmlElementStart(XmlElement tag, String name,
			Map<String, String> atts) {
		boolean isrootfileNode = false;
		// The parent chain is checked so that a rootfile element anywhere else in the document is
		// ignored; tag names are compared without regard to case.
		if ("rootfile".equalsIgnoreCase(name.toLowerCase())) {
			XmlElement rootfilesNode = tag.parent;
			if (rootfilesNode != null
					&& "rootfiles".equalsIgnoreCase(rootfilesNode.tag)) {
				XmlElement containerNode = rootfilesNode.parent;
				if (containerNode != null
						&& "container".equalsIgnoreCase(containerNode.tag)) {
					isrootfileNode = true;
				}
			}
		}
		if (isrootfileNode) {
			String fullPath = ListUtils.findFromMap(atts, "full-path");
			// A full-path that does not end in .opf is skipped, which leaves any earlier value on
			// the container untouched.
			if (fullPath != null && fullPath.endsWith(".opf")) {
				container.setOpfFilePath(fullPath);
			}
		}
	}

	/**
	 * End tags and text carry nothing this reader needs.
	 */
	@Override
	public void onXmlElementEnd(XmlElement tag, String name) {
	}

	@Override
	public void onXmlElementData(XmlElement element, String data) {
	}
}
