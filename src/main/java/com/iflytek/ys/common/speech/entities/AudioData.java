/*
 * Mutable holder that pairs a chunk of audio bytes with its text and an end position.
 */
package com.iflytek.ys.common.speech.entities;

public class AudioData {
    private String mText;
    private byte[] mAudio;
    private int mEndPos;

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public byte[] getAudio() {
        return mAudio;
    }

    public void setAudio(byte[] mAudio) {
        this.mAudio = mAudio;
    }

    public int getEndPos() {
        return mEndPos;
    }

    public void setEndPos(int mEndPos) {
        this.mEndPos = mEndPos;
    }

    @Override
    public String toString() {
        // Prints 0 when the audio array is null, and leaves out the text and the raw bytes.
        return "AudioData{" + "mAudio.len=" + (mAudio != null ? mAudio.length : 0) + ", mEndPos=" + mEndPos + '}';
    }
}
