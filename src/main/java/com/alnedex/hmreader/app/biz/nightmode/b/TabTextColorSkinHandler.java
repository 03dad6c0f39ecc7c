/*
 * Skin attribute handler that recolours the unselected-tab text of a tab layout, passing the
 * layout's current selected colour back in so that state stays as it was.
 */
package com.alnedex.hmreader.app.biz.nightmode.b;

import android.view.View;

import com.iflytek.lab.skin.IResourceManager;
import com.iflytek.lab.skin.ISkinAttrHandler;
import com.iflytek.lab.skin.entity.SkinAttr;
import com.iflytek.lab.widget.tablayout.XTabLayout;

public class TabTextColorSkinHandler implements ISkinAttrHandler {

    @Override
    public void apply(View view, SkinAttr skinAttr, IResourceManager resourceManager) {
        // 判断皮肤属性
        if (view != null && skinAttr != null && "xTabTextColor".equals(skinAttr.mAttrName) && view instanceof XTabLayout) {
            XTabLayout tabLayout = (XTabLayout)view;
            String typeName = skinAttr.mAttrValueTypeName;
            // Only a colour-typed value is applied; other types make the call a no-op.
            if ("color".equals(typeName)) {
                int color = resourceManager.getColor(skinAttr.mAttrValueRefId, skinAttr.mAttrValueRefName);
                tabLayout.setTabTextColors(color, tabLayout.getSelectedTabTextColor());
            }
        }
    }
}
