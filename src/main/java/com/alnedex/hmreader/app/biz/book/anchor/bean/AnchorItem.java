/*
 * One row of an anchor list, tagged with a type constant that tells what mData holds. isTitle
 * groups the three title types.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

public class AnchorItem {

    //标题
    public static final int TYPE_MY_ANCHOR_TITLE = 1;

    //用户主播
    public static final int TYPE_MY_ANCHOR_ITEM = 2;

    //作者帮主播标题
    public static final int TYPE_TTS_ANCHOR_TITLE = 3;

    //作者帮主播
    public static final int TYPE_TTS_ANCHOR_ITEM = 4;

    //“+”
    public static final int TYPE_MY_ANCHOR_PLUS = 5;

    //ta的主播标题
    public static final int TYPE_TA_ANCHOR_TITLE = 6;

    public int mAnchorType;


    /**
     * AnchorListPresenter stores an HMUserVoice for TYPE_MY_ANCHOR_ITEM, a VirtualAnchor for
     * TYPE_TTS_ANCHOR_ITEM and a String title for TYPE_TTS_ANCHOR_TITLE.
     */
    public Object mData;

    public boolean mEnable = true;

    public AnchorItem(int anchorType, Object data) {
        mAnchorType = anchorType;
        mData = data;
    }

    public boolean isTitle() {
        return mAnchorType == TYPE_MY_ANCHOR_TITLE || mAnchorType == TYPE_TTS_ANCHOR_TITLE || mAnchorType == TYPE_TA_ANCHOR_TITLE;
    }
}
