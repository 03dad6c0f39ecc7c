/*
 * Formats an int color as a lowercase #rrggbb hex string and drops the alpha byte.
 */
package com.iflytek.ys.core.util.common;

/**
 * 
 * 颜色帮助类
 * 
 */
public class ColorUtils {
    /**
     * 颜色转换rgb字符串
     */
    public static String colorToRGBString(int color) {
        // For example, 0xFF12AB34 gives red 0x12, green 0xAB and blue 0x34, so the result is
        // #12ab34.
        int red = (color & 0xff0000) >> 16;
        int green = (color & 0x00ff00) >> 8;
        int blue = (color & 0x0000ff);
        StringBuilder sb = new StringBuilder();
        // 每个分量固定两位十六进制
        sb.append("#").append(String.format("%02x", red)).append(String.format("%02x", green))
                .append(String.format("%02x", blue));
        return sb.toString();
    }
}
