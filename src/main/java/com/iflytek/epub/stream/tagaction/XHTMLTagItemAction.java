/*
 * Each list item starts a fresh paragraph. Inside a list, the item is prefixed by a bullet when
 * the top of the list-number stack is 0, or by that number and a period otherwise, followed by a
 * fixed space.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.epub.utils.Util;

import java.util.Map;

public class XHTMLTagItemAction extends XHTMLTextModeTagAction {
	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {
		reader.endParagraph();
		reader.beginParagraph(false);
		
		if(!reader.listNumStack.isEmpty()){
			Integer num = reader.listNumStack.peek();
			// Example: in a list started at 1, the first item prints "1." and replaces the top
			// with 2, so the next item prints "2.".
			if(num == 0){
				reader.addData(Util.bullet());
			}else{
				reader.listNumStack.pop();
				reader.listNumStack.push(num + 1);
				reader.addData(num + ".");
			}
			
			reader.addFixedHSpace(1);
		}
	}
  


	@Override
	public void doAtEnd(BaseXHTMLReader reader) {
		 
		reader.endParagraph();
	}
}
