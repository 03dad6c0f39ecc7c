/*
 * Keeps a current Paint with save and restore: push stores it and continues on a copy, and pop
 * brings the stored paint back, so each pop needs an earlier push.
 */
package com.iflytek.epub;

import android.graphics.Paint;

import java.util.Stack;

public class PaintStack {

    private Stack<Paint> paintStack = new Stack<>();

    private Paint paint;

    public PaintStack() {
        paint = new Paint();
    }

    public Paint getPaint() {
        return paint;
    }

    public void push() {
        paintStack.push(paint);
        paint = new Paint(paint);
    }

    public void pop() {
        paint = paintStack.pop();
    }

}
