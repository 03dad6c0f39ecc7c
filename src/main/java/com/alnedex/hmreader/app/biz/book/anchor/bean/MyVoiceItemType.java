/*
 * Distinct int codes, 0 to 7, naming the kinds of rows in a voice list, such as banners, titles,
 * voice lists and create or invite prompts.
 */
package com.alnedex.hmreader.app.biz.book.anchor.bean;

public interface MyVoiceItemType {
    int ITEM_TYPE_BANNER = 0;
    int ITEM_TYPE_MY_VOICE_TITLE = 1;//我的音色列表标题

    //获取到的音色的列表
    int ITEM_TYPE_GAINED_VOICE_TITLE = 2;//已获取到的音色列表的标题
    int ITEM_TYPE_VOICE_LIST = 3;//音色列表
    int ITEM_TYPE_CREATE_VOICE_NOW = 4;//立即制作音色

    //没有获取到音色
    int ITEM_TYPE_INVITE_CREATE_VOICE = 5;//没有音色:邀请录制音色

    int ITEM_TYPE_MY_VOICE_ITEM = 6;// 我制作和录制的音色列表
    int ITEM_TYPE_GAINED_VOICE_ITEM = 7;// 已获取到的音色item
}
