/*
 * Maps a compact book JSON object onto a new Book. It is a lighter variant of
 * BookDetailParser.toBook, with no key aliases, no price or charge fields, and several different
 * defaults. parse only forwards to parseBook and returns its Book as Object. Reading and listening
 * progress is zeroed, so the result carries catalogue data only.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.Book;

import org.json.JSONObject;

public class BookParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) throws Exception {
        return parseBook(jsonObject);
    }

    public Book parseBook(JSONObject jsonObject) throws Exception {
        Book book = new Book();
        book.setBookId(jsonObject.optString("id"));
        book.setName(jsonObject.optString("name"));
        book.setDescription(jsonObject.optString("summary"));
        book.setWords(jsonObject.optString("words"));
        book.setAuthorId(jsonObject.optString("authorId"));
        book.setAuthor(jsonObject.optString("author"));
        book.setHomePage(jsonObject.optBoolean("isHomePage"));
        book.setAnchorId(jsonObject.optString("authorId"));
        book.setAnchorId(jsonObject.optString("anchorId"));
        book.setAnchor(jsonObject.optString("anchor"));
        book.setCoverUrl(jsonObject.optString("coverUrl"));
        book.setSerialStatus(jsonObject.optString("serialStatus"));
        book.setFirstCategoryId(jsonObject.optString("firstCategoryId"));
        book.setFirstCategory(jsonObject.optString("firstCategory"));
        book.setSecondCategoryId(jsonObject.optString("secondCategoryId"));
        book.setSecondCategory(jsonObject.optString("secondCategory"));
        book.setThirdCategoryId(jsonObject.optString("thirdCategoryId"));
        book.setThirdCategory(jsonObject.optString("thirdCategory"));
        book.setLatestChapterName(jsonObject.optString("latestChapterName"));
        book.setLatestChapterId(jsonObject.optInt("latestChapterId"));
        book.setUpdateTime(jsonObject.optString("updateTime"));
        book.setChapterUpdateTime(jsonObject.optString("chapterUpdateTime"));
        book.setLatestChapterCount(jsonObject.optInt("latestChapterCount"));
        book.setHasAudio(jsonObject.optBoolean("isAudio"));
        book.setAudioUpdateTime(jsonObject.optString("audioUpdateTime"));
        book.setAudioLatestChapterCount(jsonObject.optInt("audioLatestChapterCount"));
        // storageMedium is read as an int and then turned into text. A numeric value such as "3"
        // becomes "3", while an absent or non-numeric value becomes "0"; toBook, by contrast,
        // keeps the raw string.
        book.setStorageMedium(jsonObject.optInt("storageMedium") + "");
        book.setSourceSite(jsonObject.optString("sourceSite"));
        book.setAudioSourceSite(jsonObject.optString("audioSourceSite"));
        // Unlike toBook, these three numeric fields default to 0 rather than -1 when absent.
        book.setBookSource(jsonObject.optInt("bookSource"));
        book.setAudioSource(jsonObject.optInt("audioSource"));
        book.setResourceType(jsonObject.optInt("resourceType"));
        book.setLastReadTime(0);
        book.setUpdateStatus(false);
        book.setReadTextChapterId(0);
        book.setReadTextChapterOffset(0);
        book.setListenAudioChapterId(0);
        book.setListenTime(0);
        // The null fallbacks keep an absent vipBookType or endTime as null instead of an empty
        // string.
        book.vipBookType = jsonObject.optString("vipBookType", null);
        book.endTime = jsonObject.optString("endTime", null);
        book.virtualAnchorId = jsonObject.optString("virtualAnchorId");
        return book;
    }
}
