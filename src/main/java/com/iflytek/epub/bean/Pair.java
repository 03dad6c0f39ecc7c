package com.iflytek.epub.bean;

/**
 * The EPUB reader's pair: the same two public values as the lab's.
 */
public class Pair<F, S> extends com.iflytek.lab.bean.Pair<F, S> {

    public Pair() {
    }

    public Pair(F first, S second) {
        super(first, second);
    }
}
