package com.iflytek.lab.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * Resources of the current skin. A resource is asked for by its id in the app and its entry name;
 * a skin package answers by the name, the default skin by the id.
 */
public interface IResourceManager {
    /**
     * True for the default skin; the night shadow is applied only when this is false.
     */
    boolean isDefault();

    int getColor(int resId, String resName);

    ColorStateList getColorStateList(int resId, String resName);

    Drawable getDrawable(int resId, String resName);
}
