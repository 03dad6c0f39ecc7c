/*
 * Supplies hot search keywords to a FlowLayout as tags, using each keyword's name as its text and
 * colouring it by its source.
 */
package com.alnedex.hmreader.app.biz.book.search.bean;

import android.content.Context;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;
import com.alnedex.hmreader.app.biz.book.search.ui.FlowLayout;

import java.util.List;

public class HotKeyAdapter implements FlowLayout.TagAdapter {

    private final List<HotKeyInfo> mHotKeyInfos;
    /**
     * Used only to look up colour resources.
     */
    private Context mContext;

    public HotKeyAdapter(Context mContext, List<HotKeyInfo> hotKeyInfos) {
        this.mContext = mContext;
        this.mHotKeyInfos = hotKeyInfos;
    }

    @Override
    public int getCount() {
        return ListUtils.size(mHotKeyInfos);
    }

    @Override
    public String getText(int position) {
        return mHotKeyInfos.get(position).getName();
    }

    @Override
    public Integer getTextColor(int position) {

        // Source "0" gets the red hot colour; any other source, including null, gets gray.
        if ("0".equals(mHotKeyInfos.get(position).getSource())) {
            return mContext.getResources().getColor(R.color.search_hot_red);
        } else {
            return mContext.getResources().getColor(R.color.gray_3);
        }
    }

    /**
     * No background colour is given for any tag.
     */
    @Override
    public Integer getBGColor(int position) {
        return null;
    }

}
