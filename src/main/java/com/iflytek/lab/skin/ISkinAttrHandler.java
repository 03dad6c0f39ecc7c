package com.iflytek.lab.skin;

import android.view.View;

import com.iflytek.lab.skin.entity.SkinAttr;

/**
 * Applies one skin attribute of a view from the current skin's resources.
 */
public interface ISkinAttrHandler {
    /**
     * Gets every view that has the attribute, so it must check the view's type itself.
     */
    void apply(View view, SkinAttr skinAttr, IResourceManager resourceManager);
}
