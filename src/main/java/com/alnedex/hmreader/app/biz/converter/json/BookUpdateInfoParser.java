/*
 * Reads the "books" array of an update-check response into BookUpdateInfo records, wrapped in a
 * BookUpdateInfoWrapper. The list is handed to the wrapper before it is filled. The wrapper
 * therefore holds a list that stays empty when "books" is absent, is not an array, or has no
 * elements. parse just forwards to parseBookUpdateInfo.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.shelf.domain.BookUpdateInfo;
import com.alnedex.hmreader.app.biz.shelf.domain.BookUpdateInfoWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookUpdateInfoParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) throws Exception {
        return parseBookUpdateInfo(jsonObject);
    }

    public BookUpdateInfoWrapper parseBookUpdateInfo(JSONObject jsonObject) throws Exception {
        BookUpdateInfoWrapper bookUpdateInfoWrapper = new BookUpdateInfoWrapper();
        List<BookUpdateInfo> infoList = new ArrayList<BookUpdateInfo>();
        bookUpdateInfoWrapper.setBooks(infoList);

        JSONArray array = jsonObject.optJSONArray("books");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSON object: optJSONObject returns null for anything
                // else, and the next optString call then throws out of parse.
                JSONObject object = array.optJSONObject(i);
                BookUpdateInfo bookUpdateInfo = new BookUpdateInfo();
                bookUpdateInfo.bookId = object.optString("id");
                // Keys here are the shelf-style latestChapterNum and latestAudioNum, stored as
                // chapter indexes.
                bookUpdateInfo.latestChapterIndex = object.optInt("latestChapterNum");
                bookUpdateInfo.latestAudioChapterIndex = object.optInt("latestAudioNum");
                bookUpdateInfo.storageMedium = object.optString("storageMedium");
                // An absent publishStatus defaults to 1 and an absent resourceType to -1, as in
                // BookDetailParser.toBook.
                bookUpdateInfo.publishStatus= object.optInt("publishStatus", 1);
                bookUpdateInfo.resourceType = object.optInt("resourceType",-1);
                // These two keys are all lower case, unlike the camel-case keys elsewhere.
                // updatetime is read as a number, and is 0 when absent or non-numeric.
                bookUpdateInfo.latestChapterName = object.optString("latestchaptername");
                bookUpdateInfo.updateTime = object.optLong("updatetime");
                bookUpdateInfo.startChargeChapter = object.optString("startChargeChapter");
                bookUpdateInfo.chargeMode = object.optString("chargeMode");
                bookUpdateInfo.price = object.optString("price");
                bookUpdateInfo.promotionPrice = object.optString("promotionPrice");
                bookUpdateInfo.chargeSys = object.optString("chargeSys");
                bookUpdateInfo.contentType = object.optString("contentType");
                bookUpdateInfo.vipBookType = object.optString("vipBookType");
                bookUpdateInfo.contentId = object.optString("contentId");
                infoList.add(bookUpdateInfo);
            }
        }
        return bookUpdateInfoWrapper;
    }
}
