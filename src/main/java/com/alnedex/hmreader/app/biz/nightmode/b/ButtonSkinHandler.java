/*
 * Skin attribute handler that swaps the check-mark drawable of a compound button when a skin is
 * applied, resolving the drawable through the resource manager from the attribute's reference id,
 * type name and reference name.
 */
package com.alnedex.hmreader.app.biz.nightmode.b;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import com.iflytek.lab.skin.IResourceManager;
import com.iflytek.lab.skin.ISkinAttrHandler;
import com.iflytek.lab.skin.attrhandler.SkinAttrUtils;
import com.iflytek.lab.skin.entity.SkinAttr;

public class ButtonSkinHandler implements ISkinAttrHandler {

    @Override
    public void apply(View view, SkinAttr skinAttr, IResourceManager resourceManager) {
        // 判断皮肤属性
        if (view != null && skinAttr != null && "button".equals(skinAttr.mAttrName) && view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            Drawable drawable = SkinAttrUtils.getDrawable(resourceManager, skinAttr.mAttrValueRefId, skinAttr.mAttrValueTypeName, skinAttr.mAttrValueRefName);
            // A null result leaves the button's current drawable in place instead of clearing it.
            if (drawable != null) {
                button.setButtonDrawable(drawable);
            }
        }
    }
}
