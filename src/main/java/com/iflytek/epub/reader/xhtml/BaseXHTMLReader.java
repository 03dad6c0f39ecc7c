package com.iflytek.epub.reader.xhtml;

import com.iflytek.epub.reader.BaseXMLReader;
import com.iflytek.epub.reader.xhtml.entry.VideoEntry;
import com.iflytek.epub.reader.xhtml.model.HMHyperlink;
import com.iflytek.lab.bean.UnitSize;

import java.util.Map;
import java.util.Stack;

/**
 * The reader that the tag actions (epub.stream.tagaction) drive: the XHTML file reader and the
 * stream reader both are one, each reading its XHTML its own way.
 */
public abstract class BaseXHTMLReader extends BaseXMLReader {

	/**
	 * Public and mutable, so the tag actions can read and change it directly.
	 */
	public int bodyCount = 0;

	/**
	 * XHTML文件名
	 */
	public String mXhtmlFileName;

	public Stack<Integer> listNumStack;

	/**
	 * The path of a file that the XHTML names by href (relative to the XHTML file), as the reader
	 * names its files.
	 */
	public abstract String getHrefPath(String href);

	public abstract int getReadState();

	public abstract void setReadState(int readState);

	public abstract void parseFileCSS(String uri);

	public abstract void addFixedHSpace(int space);

	public abstract boolean paragraphIsOpen();

	public abstract void flushText();

	public abstract void beginParagraph(boolean genEmptyLine);

	public abstract void endParagraph();

	public abstract void addImage(String imagePath, UnitSize size);

	public abstract void addData(String data);

	public abstract void pushHyperLink(HMHyperlink hyperlink);

	public abstract HMHyperlink popHyperLink();

	public abstract VideoEntry createVideoEntry(Map<String, String> attrMap);

	public abstract void addVideoEntry();

	public abstract void pushPadding(int padding);

	public abstract void popPadding();

	public abstract void setFormatted(boolean isFormatted);

	public abstract void pushCorner(int type);

	public abstract void popCorner();
}
