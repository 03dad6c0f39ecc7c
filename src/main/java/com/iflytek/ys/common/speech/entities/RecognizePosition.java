/*
 * Public-field holder of the previous and current text positions with their content strings;
 * toString prints all four.
 */
package com.iflytek.ys.common.speech.entities;

public class RecognizePosition {
    public int lastTextPos;
    public int currTextPos;
    public String mCurrentContent;
    public String mPrevContent;

    @Override
    public String toString() {
        return "RecognizePosition [lastTextPos=" + lastTextPos + ", currTextPos=" + currTextPos + ", mCurrentContent="
                + mCurrentContent + ", mPrevContent=" + mPrevContent + "]";
    }
}
