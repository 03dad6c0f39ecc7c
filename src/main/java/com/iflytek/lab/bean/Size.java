/*
 * A mutable pair of int pixel dimensions that set() overwrites in place, so one instance can be
 * reused.
 */
package com.iflytek.lab.bean;

/**
 * Width and height in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "Size{" + width + "x" + height + "}";
    }
}
