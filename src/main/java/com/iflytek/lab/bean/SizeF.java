/*
 * The float counterpart of the pixel size holder, with public fields that set() overwrites
 * together in place.
 */
package com.iflytek.lab.bean;

/**
 * Width and height as floats.
 */
public class SizeF {
    public float width;
    public float height;

    public SizeF() {
    }

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "SizeF{" + width + "x" + height + "}";
    }
}
