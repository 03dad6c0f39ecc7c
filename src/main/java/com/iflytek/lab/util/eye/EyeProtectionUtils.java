/*
 * Maps an eye-protection strength to an overlay color whose channels change linearly with the
 * strength, clamped to the range 10–80.
 */
package com.iflytek.lab.util.eye;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class EyeProtectionUtils {
    private static final float MAX_IMPACT = 80;
    private static final float BLUE_IMPACT = 180;
    private static final float GREEN_IMPACT = 190;
    private static final float RED_IMPACT = 170;
    private static final float ALPHA_IMPACT = 60;

    @ColorInt
    public static int getColor(int impact) {
        impact = impact < 10 ? 10 : impact > 80 ? 80 : impact;
        float i = (float) impact / MAX_IMPACT;
        float blue = BLUE_IMPACT * i;
        float green = 200.0F - GREEN_IMPACT * i;
        float red = 180.0F - RED_IMPACT * i;
        float alpha = 60.0F - ALPHA_IMPACT * i;
        // Color.argb reads its arguments as alpha, red, green and blue. For impact 40, i is 0.5,
        // which gives argb(90, 105, 95, 30).
        return Color.argb((int) blue, (int) green, (int) red, (int) alpha);
    }
}
