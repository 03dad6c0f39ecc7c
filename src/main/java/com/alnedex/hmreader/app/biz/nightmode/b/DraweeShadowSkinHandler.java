/*
 * Skin attribute handler for the "draweeShadow" attribute that tints a shadow drawee view with a
 * multiply colour. The default skin resets the tint to opaque white, which under multiply leaves
 * the image unchanged; any other skin reads the colour resource named by the attribute.
 */
package com.alnedex.hmreader.app.biz.nightmode.b;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.lab.skin.IResourceManager;
import com.iflytek.lab.skin.ISkinAttrHandler;
import com.iflytek.lab.skin.entity.SkinAttr;
import com.alnedex.hmreader.app.biz.nightmode.view.ShadowDraweeView;

public class DraweeShadowSkinHandler implements ISkinAttrHandler {

    public DraweeShadowSkinHandler() {
    }

    @Override
    public void apply(View view, SkinAttr skinAttr, IResourceManager resourceManager) {
        // 判断皮肤属性
        if (view != null && skinAttr != null && "draweeShadow".equals(skinAttr.mAttrName) && view instanceof ShadowDraweeView) {
            if (resourceManager.isDefault()) {
                if (view instanceof ShadowDraweeView) {
                    ((ShadowDraweeView)view).setShadowColor(0xffffffff);
                } else {
                    ((ImageView)view).setColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY);
                }
            } else {
                String typeName = skinAttr.mAttrValueTypeName;
                // Only colour-typed values are handled; any other type name leaves the view's
                // current tint untouched.
                if ("color".equals(typeName)) {
                    // The colour is looked up by both reference id and reference name on the
                    // active resource manager.
                    int color = resourceManager.getColor(skinAttr.mAttrValueRefId, skinAttr.mAttrValueRefName);
                    if (view instanceof ShadowDraweeView) {
                        ((ShadowDraweeView)view).setShadowColor(color);
                    } else {
                        ((ImageView)view).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
    }
}
