/*
 * Lets a caller veto a flip forward or backward from a given index.
 */
package com.iflytek.lab.widget.flipview;

public interface IOnPageFlipListener {
    boolean canFlipForward(int index);

    boolean canFlipBackward(int index);
}
