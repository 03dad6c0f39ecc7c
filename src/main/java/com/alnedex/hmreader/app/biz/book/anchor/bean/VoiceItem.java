/*
 * One row of a voice list: a type constant from this class, an untyped payload in mData, and a
 * flag for a bottom guide popup. VoiceHeader is a payload holding a title and a subtitle.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

public class VoiceItem {
    public final static int TYPE_BANNER = 0;
    public final static int TYPE_MY_VOICE_HEADER = 1;
    public final static int TYPE_MY_VOICE_ITEM = 2;
    public final static int TYPE_MY_VOICE_ITEM_MAKING = 3;
    public final static int TYPE_MY_VOICE_ITEM_ERROR = 4;
    public final static int TYPE_MY_VOICE_RECORD = 5;//我录制或制作音色
    public final static int TYPE_TA_VOICE_HEADER = 6;
    public final static int TYPE_TA_VOICE_ITEM = 7;//ta获取的音色
    public final static int TYPE_INVITATION = 8;//暂无音色
    public final static int TYPE_MY_VOICE_EDIT = 9;//我的音色操作

    public int mType;
    public Object mData;
    /**
     * Starts false and is set only after construction, since the constructor does not take it.
     */
    public boolean isShowGuide = false;//是否需要显示底部引导弹窗

    public VoiceItem(int type, Object data) {
        mType = type;
        mData = data;
    }

    /**
     * Prints type, payload and guide flag. The payload prints through its own toString, so a
     * VoiceHeader shows its title and subtitle.
     */
    @Override
    public String toString() {
        return "VoiceItem{" +
                "mType=" + mType +
                ", mData=" + mData +
                ", isShowGuide=" + isShowGuide +
                '}';
    }

    public static class VoiceHeader {
        public String mTitle;
        public String mSubTitle;

        public VoiceHeader(String title, String subTitle) {
            mTitle = title;
            mSubTitle = subTitle;
        }

        @Override
        public String toString() {
            return "VoiceHeader{" +
                    "mTitle='" + mTitle + '\'' +
                    ", mSubTitle='" + mSubTitle + '\'' +
                    '}';
        }
    }
}
