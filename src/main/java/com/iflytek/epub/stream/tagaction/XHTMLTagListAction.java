/*
 * Opening a list pushes its start number onto the reader's list-number stack, adds one padding
 * level and opens a paragraph. Closing ends the paragraph, pops the number if the stack is
 * non-empty, and removes the padding level.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;

import java.util.Map;

public class XHTMLTagListAction extends XHTMLTextModeTagAction {

	private int startIndex;
	//无序号
	public final static int LIST_TYPE_UL = 0;
	//有序号 1 2 3，...
	public final static int LIST_TYPE_OL = 1;
	public XHTMLTagListAction(int startIndex){
		this.startIndex = startIndex;
	}
	
	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {
		// The pushed start number drives item markers: 0 makes items print bullets, and a positive
		// value numbers them from that value upward.
		reader.listNumStack.push(startIndex);
		reader.pushPadding(1);
		reader.beginParagraph(false);
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {

		reader.endParagraph();

		if (!reader.listNumStack.isEmpty())
			reader.listNumStack.pop();
		reader.popPadding();
	}
}
