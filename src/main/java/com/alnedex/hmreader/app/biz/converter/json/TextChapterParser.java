/*
 * Reads a chapter response into a TextChapter. Chapter details and content come from the nested
 * chapter object, while the VIP type and the two balances come from the top level of the same
 * response.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.book.domain.TextChapter;

import org.json.JSONObject;

public class TextChapterParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseTextChapter(json);
    }

    public TextChapter parseTextChapter(JSONObject json) throws Exception {
        // optJSONObject yields null when chapter is missing, so the constructor call below then
        // throws a NullPointerException.
        JSONObject outerObject = json.optJSONObject("chapter");
        TextChapter textChapter = new TextChapter(outerObject.optString("content"));
        textChapter.setChapterId(outerObject.optInt("chapterId"));
        textChapter.setName(outerObject.optString("chapterName"));
        textChapter.setChargeMode(outerObject.optString("chargeMode"));
        textChapter.setPrice(outerObject.optString("price"));
        textChapter.setPromotionPrice(outerObject.optString("promotionPrice"));
        textChapter.fileUrl = outerObject.optString("fileUrl");
        textChapter.vouDeduct = outerObject.optString("vouDeduct");
        textChapter.vipStatus = outerObject.optInt("vipStatus");
        textChapter.isOrder = outerObject.optString("isOrder");
        // These three fields are read from the outer json, not from outerObject, and default to 0
        // when absent.
        textChapter.vipBookType = json.optInt("vipBookType", 0);
        textChapter.balance = json.optInt("balance", 0);
        textChapter.vouBalance = json.optInt("vouBalance", 0);
        textChapter.secretKey = outerObject.optString("secretKey");
        return textChapter;
    }
}
