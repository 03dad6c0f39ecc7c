/*
 * Pair of file name and fragment id split from an HMHyperlink, keeping the source link.
 */
package com.iflytek.epub.reader.xhtml.model;

public class HMLink {

	/** 超链接 */
	public HMHyperlink mLink;
	/** 文件名 */
	public String mFileName;
	/** 节点id */
	public String mId;
	
	public HMLink(HMHyperlink link, String fileName, String id) {
		this.mLink = link;
		this.mFileName = fileName;
		this.mId = id;
	}
	
}
