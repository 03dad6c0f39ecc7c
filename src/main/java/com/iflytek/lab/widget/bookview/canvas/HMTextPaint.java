/*
 * TextPaint that remembers an identifier for its current typeface and builds a string key from
 * text size, that identifier and a chapter-title flag, so paints that differ in any of the three
 * get different keys.
 */
package com.iflytek.lab.widget.bookview.canvas;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * 继承的{@link TextPaint}
 * {@link #mFaceId}字段用于标识当前Paint使用的字体的唯一标识,
 * {@link #mFaceId}默认为空字符串,
 * 只有在调用{@link #setTypeface(String, Typeface)} 并设置了非空的faceId时,
 * 才会被赋值
 */
public class HMTextPaint extends TextPaint {

    private String mFaceId;

    public HMTextPaint() {
        super();
        this.mFaceId = "";
    }

    public HMTextPaint(int flags) {
        super(flags);
        this.mFaceId = "";
    }

    public HMTextPaint(Paint p) {
        super(p);
        this.mFaceId = "";
    }

    public Typeface setTypeface(String faceId, Typeface typeface) {
        // A null typeface or a null id resets the id to empty, so the key never carries an id for
        // a typeface that was cleared.
        this.mFaceId = (typeface == null || faceId == null) ? "" : faceId;
        return super.setTypeface(typeface);
    }

    public String getFaceId() {
        return mFaceId;
    }

    public String buildPaintKey(boolean isChapterTitle) {
        // The size is scaled by 100 and truncated: 16.5f gives 1650, and sizes that differ by less
        // than 0.01 can share a key. With face id "serif" and a title, the key is "1650:serif:1".
        int key = (int) (100 * getTextSize());
        return String.valueOf(key) + ":" + mFaceId + ":" + (isChapterTitle ? 1 : 0);
    }

}
