/*
 * Adds an inline image for an image tag. It reads the source through a name predicate, resolves it
 * through the reader, opens a paragraph if none is open, and attaches a size parsed from the width
 * and height attributes.
 */
package com.iflytek.epub.stream.tagaction;

import com.iflytek.epub.reader.NamePredicate;
import com.iflytek.epub.reader.xhtml.BaseXHTMLReader;
import com.iflytek.lab.bean.UnitSize;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;

import java.util.Map;

public class XHTMLTagImageAction extends XHTMLTextModeTagAction {
	private NamePredicate namePredicate;
	/**
	 * Set only by the string constructor; the predicate constructor leaves it null.
	 */
	private String attrName;

	public XHTMLTagImageAction(NamePredicate predicate) {
		this.namePredicate = predicate;

	}


	public XHTMLTagImageAction(String attrName) {
		this.attrName = attrName;
		this.namePredicate = new NamePredicate.SimpleNamePredicate(attrName);
	}

	@Override
	public void doAtStart(BaseXHTMLReader reader,
			Map<String, String> attributes) {
		String url = NamePredicate.Utils.get(attributes, namePredicate);
		// A blank source adds nothing and does not open a paragraph.
		if(StringUtils.isBlank(url))
			return;

		String epubUrl = reader.getHrefPath(url);
		if(!reader.paragraphIsOpen())
			reader.beginParagraph(false);
		reader.addImage(epubUrl,parseImageSize(attributes));
	}

	/**
	 * 有的图片指定宽度百分比(100%)
	 * 这里解析一下（读取width,height(单位是像素)，同时支持百分比）
	 *
	 * */
	private UnitSize parseImageSize(Map<String, String> attributes){
		// Returns null only when both attributes are blank. Otherwise each present attribute is
		// lower-cased and trimmed, and a "%" suffix sets the percent unit while a "px" suffix or
		// no suffix leaves unit 0. For example, width "50%" and height " 120PX " give w=50 with
		// percent unit and h=120 with unit 0. An absent attribute leaves its value at 0, and text
		// parseInt cannot read takes the -1 default.
		UnitSize ret=null;
		int wUnit=0,hUnit=0,w=0,h=0;
		String wWidth=null,hHeight=null;
		wWidth=ListUtils.findFromMap(attributes, "width");
		hHeight=ListUtils.findFromMap(attributes, "height");
		if(StringUtils.isBlank(wWidth) && StringUtils.isBlank(hHeight) ){
			return ret;
		}
		String value,number;
		// The check is against null rather than blankness, so a present but blank attribute is
		// parsed and falls to the -1 default.
		if(null!=wWidth){
			value=wWidth.toLowerCase().trim();
			if(value.endsWith("%")){
				number=value.substring(0, value.length()-1);
				w=NumberUtils.parseInt(number, -1);
				wUnit=UnitSize.SIZE_UNIT_PERCENT;
			}else{
				if(value.endsWith("px")){
					number=value.substring(0, value.length()-2);
				}else{
					number=value;
				}
				w=NumberUtils.parseInt(number, -1);
			}
		}

		if(null!=hHeight){
			value=hHeight.toLowerCase().trim();
			if(value.endsWith("%")){
				number=value.substring(0, value.length()-1);
				h=NumberUtils.parseInt(number, -1);
				hUnit=UnitSize.SIZE_UNIT_PERCENT;
			}else{
				if(value.endsWith("px")){
					number=value.substring(0, value.length()-2);
				}else{
					number=value;
				}
				h=NumberUtils.parseInt(number, -1);
			}
		}

		ret=new UnitSize(w,wUnit,h,hUnit);
		return ret;
	}

	@Override
	public void doAtEnd(BaseXHTMLReader reader) {

	}
}
