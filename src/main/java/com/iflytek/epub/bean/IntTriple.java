/*
 * Mutable serializable holder of three ints whose setters return this for chaining, e.g. new
 * IntTriple().setFirst(1).setSecond(2) holds (1, 2, 0).
 */
package com.iflytek.epub.bean;

import java.io.Serializable;

public class IntTriple implements Serializable {

    public int mFirst;
    public int mSecond;
    public int mThird;

    public IntTriple() {
    }

    public IntTriple(int first, int second, int third) {
        mFirst = first;
        mSecond = second;
        mThird = third;
    }

    public IntTriple setFirst(int first) {
        mFirst = first;
        return this;
    }

    public IntTriple setSecond(int second) {
        mSecond = second;
        return this;
    }

    public IntTriple setThird(int third) {
        mThird = third;
        return this;
    }

}
