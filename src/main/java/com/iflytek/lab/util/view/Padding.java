/*
 * Plain holder of four public float edge values with no logic.
 */
package com.iflytek.lab.util.view;

public class Padding {
    public float left;
    public float right;
    public float top;
    public float bottom;
}
