/*
 * Describes one entry in a local folder listing: name, number, size text, type, path, a spelled
 * form of the name, a start-type code and an on-shelf flag. Getters and setters pass values
 * through without checks. Equality goes by path, while the hash uses only the name.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import android.support.annotation.Keep;

import org.apache.commons.lang3.builder.HashCodeBuilder;

@Keep
public class LocalBookDirItem {

	public static final int DIR = 0;
	/**
	 * The three START_FROM codes, 0, 1 and 2, are the values meant for fileNameStartType.
	 */
	public static final int START_FROM_LETTER = 0;
	public static final int START_FROM_NUMBER = 1;
	public static final int START_FROM_SYMBOL = 2;

	public String fileName;
	public int fileNumber;
	public String fileSize;
	public int fileType;
	public String filePath;
	public int fileNameStartType;
	public String fileNameSpell;
	public boolean isOnBookShelf;

	public String getFileNameSpell() {
		return fileNameSpell;
	}

	public int getFileNameStartType() {
		return fileNameStartType;
	}

	public void setFileNameStartType(int fileNameStartType) {
		this.fileNameStartType = fileNameStartType;
	}

	public void setFileNameSpell(String fileNameSpell) {
		this.fileNameSpell = fileNameSpell;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileType() {
		return fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileNumber() {
		return fileNumber;
	}

	public String getFileSize() {
		return fileSize;
	}

	public boolean isOnBookShelf() {
		return isOnBookShelf;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileNumber(int fileNumber) {
		this.fileNumber = fileNumber;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setOnBookShelf(boolean isOnBookShelf) {
		this.isOnBookShelf = isOnBookShelf;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		LocalBookDirItem that = (LocalBookDirItem) obj;
		// Paths must match exactly, case included. If this item's filePath is null, this throws
		// NullPointerException; a null path on the other item just gives false.
		return filePath.equals(that.filePath);
	}

	@Override
	public int hashCode() {
		// The hash comes from fileName alone, using HashCodeBuilder seeds 17 and 37; a null
		// fileName still hashes without error.
		HashCodeBuilder hcb= new HashCodeBuilder(17, 37);
		return hcb.append(this.fileName).toHashCode();
	}
}
