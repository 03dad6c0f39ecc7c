package com.iflytek.lab.skin.attrhandler;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.iflytek.lab.skin.IResourceManager;

/**
 * Reads an attribute's resource from the skin: a colour resource gives a drawable of that colour.
 */
public class SkinAttrUtils {

    public static Drawable getDrawable(IResourceManager resourceManager, int resId, String typeName, String resName) {
        // A colour reference is read with getColor and wrapped, because getDrawable would look it
        // up under the drawable type.
        if ("color".equals(typeName)) {
            return new ColorDrawable(resourceManager.getColor(resId, resName));
        }
        return resourceManager.getDrawable(resId, resName);
    }
}
