package com.iflytek.lab.widget.BadgeView;

/**
 * A number badge on a view; a number of 0 hides it.
 */
public interface Badge {
    Badge setBadgeNumber(int number);

    Badge setBadgeGravity(int gravity);

    /**
     * isDpValue true multiplies the offsets by screen density; false takes them as pixels.
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);
}
