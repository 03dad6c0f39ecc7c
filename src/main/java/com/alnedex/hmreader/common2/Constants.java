/*
 * Two app-wide constants, both equal to 4: a float ratio and an int count limit.
 */
package com.alnedex.hmreader.common2;

public class Constants {
    public static final float aspectRatio = 4f;
    public static final int maxCount = 4;
}
