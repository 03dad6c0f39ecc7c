/*
 * Produces random opaque colours from one shared Random.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import java.util.Random;

public class ColorGenerator {

    private static Random sRandom;

    static {
        sRandom = new Random();
    }

    public static int getNextColor() {
        // OR with 0xFF000000 forces full alpha; the exclusive bound means pure white never comes
        // out.
        return 0xFF000000 | sRandom.nextInt(0x00FFFFFF);
    }
}
