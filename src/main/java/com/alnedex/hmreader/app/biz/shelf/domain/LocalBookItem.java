/*
 * Models one local book file. It stores the modify time and size both as raw numbers and as
 * display strings, along with the path, name, spelled name, type, an isFirst flag, an on-shelf
 * flag and an item type. Equality compares paths and ignores case, while the hash uses only
 * fileName.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import android.support.annotation.Keep;

import org.apache.commons.lang3.builder.HashCodeBuilder;

@Keep
public class LocalBookItem {

	/**
	 * Sort type codes: time is 0, word is 1 and size is 2.
	 */
	public static final int SORT_TYPE_TIME = 0;
	public static final int SORT_TYPE_WORD = 1;
	public static final int SORT_TYPE_SIZE = 2;

	/**
	 * Lowercase text keys for the two book formats.
	 */
	public static final String BOOK_EPUB_KEY = "epub";
	public static final String BOOK_TXT_KEY = "txt";

	/**
	 * Each raw value sits beside its display string, and no constructor or setter derives one from
	 * the other. Callers must keep each pair in step; for example, setting fileSizeLong to 2048
	 * leaves fileSizeStr unchanged.
	 */
	public long fileModifyTime;
	public String fileModifyStr;
	public String filePath;
	public String fileName;
	public long fileSizeLong;
	public String fileSizeStr;
	public String fileNameSpell;
	public int fileType;
	public boolean isFirst;
	public boolean isOnBookShelf; // 是否已经收藏过到书架了

	public int itemType;

	/**
	 * The no-arg constructor leaves numbers at zero, flags false and strings null, so getters
	 * return those values until the setters run.
	 */
	public LocalBookItem() {
	}

	/**
	 * Assigns every field straight from its argument, with no checks or conversions.
	 */
	public LocalBookItem(long fileModifyTime, String fileModifyStr, String filePath, String fileName, long fileSizeLong,
                         String fileSizeStr, String fileNameSpell, int fileType, boolean isFirst, boolean isOnBookShelf,
                         int itemType) {
		this.fileModifyTime = fileModifyTime;
		this.fileModifyStr = fileModifyStr;
		this.filePath = filePath;
		this.fileName = fileName;
		this.fileSizeLong = fileSizeLong;
		this.fileSizeStr = fileSizeStr;
		this.fileNameSpell = fileNameSpell;
		this.fileType = fileType;
		this.isFirst = isFirst;
		this.isOnBookShelf = isOnBookShelf;
		this.itemType = itemType;
	}

	public void setFileModifyStr(String fileModifyStr) {
		this.fileModifyStr = fileModifyStr;
	}

	public String getFileModifyStr() {
		return fileModifyStr;
	}

	public void setFileModifyTime(long fileModifyTime) {
		this.fileModifyTime = fileModifyTime;
	}

	public long getFileModifyTime() {
		return fileModifyTime;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isOnBookShelf() {
		return isOnBookShelf;
	}

	public void setOnBookShelf(boolean isOnBookShelf) {
		this.isOnBookShelf = isOnBookShelf;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSizeLong() {
		return fileSizeLong;
	}

	public String getFileSizeStr() {
		return fileSizeStr;
	}

	public String getFileNameSpell() {
		return fileNameSpell;
	}

	public int getFileType() {
		return fileType;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSizeLong(long fileSizeLong) {
		this.fileSizeLong = fileSizeLong;
	}

	public void setFileSizeStr(String fileSizeStr) {
		this.fileSizeStr = fileSizeStr;
	}

	public void setFileNameSpell(String fileNameSpell) {
		this.fileNameSpell = fileNameSpell;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	

	@Override
	public String toString() {
		return "LocalBookItem{" +
				"fileModifyTime=" + fileModifyTime +
				", fileModifyStr='" + fileModifyStr + '\'' +
				", filePath='" + filePath + '\'' +
				", fileName='" + fileName + '\'' +
				", fileSizeLong=" + fileSizeLong +
				", fileSizeStr='" + fileSizeStr + '\'' +
				", fileNameSpell='" + fileNameSpell + '\'' +
				", fileType=" + fileType +
				", isFirst=" + isFirst +
				", isOnBookShelf=" + isOnBookShelf +
				", itemType=" + itemType +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		// Same reference returns true, and a null or a different class returns false before any
		// path is compared.
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		LocalBookItem that = (LocalBookItem) o;

		// Paths are compared without regard to case, so /sdcard/A.txt and /SDCARD/a.TXT count as
		// the same book. A null filePath on this item throws NullPointerException; a null on the
		// other item gives false.
		return filePath.equalsIgnoreCase(that.filePath);
	}

	@Override
	public int hashCode() {
		// The hash is built from fileName only, with HashCodeBuilder seeds 17 and 37, so items
		// with the same name share a hash whatever their path.
		HashCodeBuilder hcb= new HashCodeBuilder(17, 37);
		return hcb.append(this.fileName).toHashCode();
	}
}
