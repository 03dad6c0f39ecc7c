/*
 * Paragraph element for an image reference: it keeps the path as written in the xhtml plus a size
 * the caller sets later, and it counts as one unit of content.
 */
package com.iflytek.epub.reader.xhtml.model;

import com.iflytek.lab.bean.UnitSize;

public class HMImageElement extends HMParagraphElement {

	/** 图片尺寸 */
	private UnitSize imageSize;
	/** 图片所在xhtml中的引用相对路径 */
	private String imagePath;
	
	public HMImageElement(HMHyperlink link, String imagePath) {
		super(link);
		this.imagePath = imagePath;
	}
	
	public void setImageSize(UnitSize imageSize) {
		this.imageSize = imageSize;
	}
	
	public UnitSize getImageSize() {
		return imageSize;
	}
	
	/**
	 * Adds the link target only when a link was given.
	 */
	@Override
	public String toString() {
		String str;
		if (link == null) {
			str = "[图片：图片地址=" + imagePath + "]";
		} else {
			str = "[图片->(" + link.link + ")" 
				+ ": " + "图片地址=" + imagePath + "]"; 
		}
		return str;
	}

	public String getImagePath() {
		return imagePath;
	}

	@Override
	public boolean isContentElement() {
		return true;
	}

	@Override
	public int getContentLength() {
		return 1;
	}
	
}
