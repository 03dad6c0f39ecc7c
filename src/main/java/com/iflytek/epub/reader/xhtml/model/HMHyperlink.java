/*
 * Holds a link target string, its link type and a same-file flag, and splits the target at its
 * first '#' into a file part and a fragment id.
 */
package com.iflytek.epub.reader.xhtml.model;

import java.io.File;

public class HMHyperlink {

	/** 超链接类型 */
	public int linkType;
	/** 完整路径，可能含有相对路径 */
	public String link;
	/** 是否是同一文件内的链接 */
	public boolean mIsTheSameFile;
	
	public HMHyperlink(int linkType, String link, boolean isTheSameFile) {
		this.linkType = linkType;
		this.link = link;
		this.mIsTheSameFile = isTheSameFile;
	}
	
	/**
	 * For "a.xhtml#p3" this returns "p3". A target with no '#' gives null, and "#p3" also gives
	 * "p3".
	 */
	public String getId() {
		String id = null;
		if (link != null) {
			int pos = link.indexOf("#");
			if (pos >= 0) {
				id = link.substring(pos + 1);
			}
		}
		return id;
	}
	
	/**
	 * Only a '#' after at least one character splits the path, so "#p3" becomes a File named
	 * "#p3". The result is null only when link is null.
	 */
	public File getFile() {
		File file = null;
		if (link != null) {
			int pos = link.indexOf("#");
			if (pos > 0) {
				file = new File(link.substring(0, pos));
			} else {
				file = new File(link);
			}
		}
		return file;
	}

	/**
	 * 获取epub包内的文件名
	 * @return
	 */
	public String getFileNameInEPub() {
		String fileName = null;
		if (link != null) {
			int pos = link.indexOf("#");
			if (pos > 0) {
				fileName = link.substring(0, pos);
			} else {
				fileName = link;
			}
		}
		return fileName;
	}
	
	public HMLink getHMLink() {
		HMLink link = null;
		if (this.link != null) {
			int pos = this.link.indexOf("#");
			if (pos > 0) {
				link = new HMLink(this, this.link.substring(0, pos), this.link.substring(pos + 1));
			} else {
				link = new HMLink(this, this.link, null);
			}
		}
		return link;
	}
	
	/**
	 * True whenever link is non-null, because getFile returns null only in that case.
	 */
	public boolean isValid() {
		return (getFile() != null);
	}
	
}
