/*
 * Holds a mutable snapshot of synthesis progress: two text contents, three text positions, a
 * resolved flag, a charset name and an index. Each field is read and written through plain
 * accessors with no validation or synchronization, and toString renders every field.
 */
package com.iflytek.lab.synthesize;

public class SynthesizeProgress {

	/**
	 * Default constructor
	 */
	public SynthesizeProgress() {
	}

	/**
	 * The constructor sets neither content field, so both stay null until their setters run.
	 */
	private String mPrevContent;

	private String mCurrentContent;

	public String getPrevContent() {
		return mPrevContent;
	}

	public void setPrevContent(String prevContent) {
		this.mPrevContent = prevContent;
	}

	public String getCurrentContent() {
		return mCurrentContent;
	}

	public void setCurrentContent(String currentContent) {
		this.mCurrentContent = currentContent;
	}

	/**
	 * The int positions start at 0 and the flag at false, and the setters store any value,
	 * negatives included, without checks.
	 */
	private int mCurrentTxtPos;
	private int mLastTxtPos;
	private int mOriginalPos;
	private boolean mProgressResolved;
	
	/**
	 * This is also null until set, and it is stored as given without being checked against known
	 * charsets.
	 */
	private String mCharset;
	private int mIndex;

	public int getLastTxtPos() {
		return mLastTxtPos;
	}

	public void setLastTxtPos(int last) {
		this.mLastTxtPos = last;
	}

	public int getCurrentTxtPos() {
		return mCurrentTxtPos;
	}

	public void setCurrentTxtPos(int current) {
		this.mCurrentTxtPos = current;
	}

	public int getOriginalPos() {
		return mOriginalPos;
	}

	public void setOriginalPos(int originalPos) {
		this.mOriginalPos = originalPos;
	}

	public boolean isProgressResolved() {
		return mProgressResolved;
	}

	public void setProgressResolved(boolean progressResolved) {
		this.mProgressResolved = progressResolved;
	}

	public String getCharset() {
		return mCharset;
	}

	public void setCharset(String charset) {
		this.mCharset = charset;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}
	
	/**
	 * String fields are wrapped in single quotes, and an unset one prints as null, for example
	 * SynthesizeProgress{mPrevContent='null', ...}.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("SynthesizeProgress{");
		
		sb.append("mPrevContent='");
		sb.append(mPrevContent);
		sb.append("\'");
		
		sb.append(", mCurrentContent='");
		sb.append(mCurrentContent);
		sb.append("\'");
		
		sb.append(", mLastTxtPos=");
		sb.append(mLastTxtPos);

		sb.append(", mCurrentTxtPos=");
		sb.append(mCurrentTxtPos);

		sb.append(", mOriginalPos=");
		sb.append(mOriginalPos);
		
		sb.append(", mProgressResolved=");
		sb.append(mProgressResolved);
		
		sb.append(", mCharset='");
		sb.append(mCharset);
		sb.append("\'");

		sb.append(", mIndex=");
		sb.append(mIndex);
		
		sb.append("}");
		
		return sb.toString();
	}
}
