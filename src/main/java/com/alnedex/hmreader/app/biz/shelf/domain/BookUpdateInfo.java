/*
 * Holds one book's update and charging data as public fields. Most strings default to empty and
 * resourceType defaults to -1. toString renders the whole object as JSON through a new Gson
 * instance on each call.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import android.support.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class BookUpdateInfo {
    public String bookId;
    public String storageMedium = "";
    public String vipBookType;
    public int resourceType = -1;
    public String contentId = "" ;
    public String chargeMode = "";
    public String startChargeChapter = ""; //计费
    public String price = ""; //计费
    public String chargeSys = ""; //计费
    public int publishStatus;
    public long updateTime; //最后更新时间
    public int latestAudioChapterIndex;
    public int latestChapterIndex; //最新章节序号
    public String contentType = ""; //内容分类
    public String latestChapterName; //最新章节标题
    public String promotionPrice = "";


    @Override
    public String toString() {
        // Gson leaves out null fields, so an unset bookId or latestChapterName does not appear in
        // the text.
        return new Gson().toJson(this);
    }
}
