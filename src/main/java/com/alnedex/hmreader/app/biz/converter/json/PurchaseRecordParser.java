/*
 * Maps one purchase record JSON object onto PurchaseRecordInfo, copying chapterId, bookToken,
 * createTime and chapterName as strings, with absent keys becoming empty strings; parse delegates
 * to parsePurchaseRecordInfo.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.PurchaseRecordInfo;

import org.json.JSONObject;

public class PurchaseRecordParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parsePurchaseRecordInfo(json);
    }

    public PurchaseRecordInfo parsePurchaseRecordInfo(JSONObject json) throws Exception {
        PurchaseRecordInfo info = new PurchaseRecordInfo();
        info.setChapterId(json.optString("chapterId"));
        info.setBookToken(json.optString("bookToken"));
        info.setCreateTime(json.optString("createTime"));
        info.setChapterName(json.optString("chapterName"));
        return info;
    }
}
