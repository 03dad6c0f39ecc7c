package com.iflytek.lab.util;

import android.graphics.Color;

/**
 * A color utility class.
 *
 */
public class ColorUtils {

    /**
     * The factor used to darken/brighten colors. Must be in the range [0.0,1.0].
     */
    private static final double FACTOR = 0.7;

    /**
     * Creates a new brighter color for the given color.
     * 
     * @param color the color to change.
     * @return the brighter color.
     */
    public static int brighter(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        /*
         * Small non-zero components are raised to a minimum so that
         * repeated brightening eventually reaches white, also for black.
         */
        int i = (int) (1.0/(1.0-FACTOR));
        // Pure black would stay black under division, so it jumps straight to (3,3,3) with alpha
        // kept.
        if ((r==0) && (g==0) && (b==0)) {
           return Color.argb(a, i, i, i);
        }
        if ((r>0) && (r<i)) r=i;
        if ((g>0) && (g<i)) g=i;
        if ((b>0) && (b<i)) b=i;

        return Color.argb(a,
                          Math.min((int)(r/FACTOR), 255),
                          Math.min((int)(g/FACTOR), 255),
                          Math.min((int)(b/FACTOR), 255));
    }

    /**
     * Creates a new darker color for the given color.
     * 
     * @param color the color to change.
     * @return the darker color.
     */
    public static int darker(int color) {
        // Multiplying by 0.7 truncates, so 1 becomes 0 and repeated darkening reaches black; the
        // max with 0 never changes the result.
        return Color.argb(Color.alpha(color), 
                          Math.max((int)(Color.red(color) * FACTOR), 0), 
                          Math.max((int)(Color.green(color) * FACTOR), 0), 
                          Math.max((int)(Color.blue(color) * FACTOR), 0));
    }
    
    /**
     * Creates a new inverse color for the given color.
     * 
     * @param color the color to change.
     * @return the inverse color.
     */
    public static int invert(int color) {
        return Color.argb(Color.alpha(color), 
                          255 - Color.red(color), 
                          255 - Color.green(color), 
                          255 - Color.blue(color));
    }
    
    /**
     * Converts to a gray scale for the given color.
     * 
     * @param color the color to change.
     * @return a gray scale.
     */
    public static int gray(int color) {
        // Returns a 0 to 255 luminance value using the weights 0.299, 0.587 and 0.114, not a color
        // int; white gives 255.
        return  (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
    }

}
