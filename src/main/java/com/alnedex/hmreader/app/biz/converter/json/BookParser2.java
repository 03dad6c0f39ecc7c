/*
 * Turns one book JSON object from the server into a Book, copying each field with org.json opt
 * getters so that absent keys fall back to empty strings, zero or false instead of failing. The
 * parse override only delegates to parseBook, so callers going through AbstractParser and callers
 * of parseBook directly get the same object. Reading and listening progress is set to zero and the
 * book is made visible, so the result carries no saved position from the payload.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.Book;

import org.json.JSONObject;

public class BookParser2 extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseBook(json);
    }

    public Book parseBook(JSONObject json) throws Exception {
        Book book = new Book();

        book.setBookId(json.optString("id"));
        book.setName(json.optString("name"));
        book.setDescription(json.optString("summary"));
        book.setWords(json.optString("words"));
        book.setAuthorId(json.optString("authorId"));
        book.setAuthor(json.optString("author"));
        book.setHomePage(json.optBoolean("isHomePage"));
        book.setAnchorId(json.optString("authorId"));
        book.setAnchorId(json.optString("anchorId"));
        book.setAnchor(json.optString("anchor"));
        book.setStorageMedium(json.optString("storageMedium"));
        book.setCoverUrl(json.optString("coverUrl"));
        book.setSerialStatus(json.optString("serialStatus"));
        book.setFirstCategoryId(json.optString("firstCategoryId"));
        book.setFirstCategory(json.optString("firstCategory"));
        book.setSecondCategoryId(json.optString("secondCategoryId"));
        book.setSecondCategory(json.optString("secondCategory"));
        book.setThirdCategoryId(json.optString("thirdCategoryId"));
        book.setThirdCategory(json.optString("thirdCategory"));
        book.setLatestChapterName(json.optString("latestChapterName"));
        book.setLatestChapterId(json.optInt("latestChapterId"));
        book.setUpdateTime(json.optString("updateTime"));
        book.setChapterUpdateTime(json.optString("chapterUpdateTime"));
        book.setLatestChapterCount(json.optInt("latestChapterCount"));
        book.setHasAudio(json.optBoolean("isAudio"));
        book.setAudioUpdateTime(json.optString("audioUpdateTime"));
        book.setAudioLatestChapterCount(json.optInt("audioLatestChapterCount"));
        book.setStorageMedium(json.optString("storageMedium"));
        book.setAudioSourceSite(json.optString("audioSourceSite"));
        book.setBookSource(json.optInt("bookSource"));
        book.setAudioSource(json.optInt("audioSource"));
        book.setResourceType(json.optInt("resourceType"));
        // The charge start point comes from startChargeChapter whenever that key exists, even with
        // an empty value. Only otherwise is freeChapterCount used, so a payload with neither key
        // yields an empty string.
        if(json.has("startChargeChapter")){
            book.setStartChargeChapter(json.optString("startChargeChapter"));
        }else {
            book.setStartChargeChapter(json.optString("freeChapterCount"));
        }
        book.setLastReadTime(0L);
        book.setUpdateStatus(false);
        book.setReadTextChapterId(0);
        book.setReadTextChapterOffset(0);
        book.setListenAudioChapterId(0);
        book.setListenTime(0L);
        book.setVisibility(true);

        //VIP字段
        book.vipBookType = json.optString("vipBookType", null);
        // Like vipBookType just above, endTime and sourceSite fall back to null rather than an
        // empty string when absent, so a missing value and an empty one stay distinguishable.
        book.endTime = json.optString("endTime", null);
        book.sourceSite = json.optString("sourceSite", null);
        // baId falls back to -1024 when absent, not to the zero that optLong alone would give.
        book.baId = json.optLong("baId", -1024L);
        //虚拟主播ID（有声）
        book.virtualAnchorId = json.optString("virtualAnchorId");

        return book;
    }
}
