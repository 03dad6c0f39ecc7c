/*
 * Builds a Book from one bookshelf entry, restoring the last read time and the reading or
 * listening position saved on the server. The field mapping follows BookDetailParser.toBook, but
 * chapter counts come from latestChapterNum and latestAudioNum. The "listened" value decides which
 * progress fields "chapterId" and "progress" fill. Each book is also marked visible.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.DateTimeUtil;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import org.json.JSONObject;

public class BookShelfParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) throws Exception {
        return parseBookShelf(jsonObject);
    }

    public Book parseBookShelf(JSONObject jsonObject) throws Exception {
        Book book = new Book();
        book.setBookId(jsonObject.optString("id"));
        book.setContentId(jsonObject.optString("contentId"));
        book.setStorageMedium(jsonObject.optString("storageMedium"));
        book.setChargeSys(jsonObject.optString("chargeSys"));
        book.setContentType(jsonObject.optString("contentType"));
        book.scores = jsonObject.optString("scores");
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
        // Shelf entries name the chapter counts latestChapterNum and latestAudioNum, not the keys
        // BookParser reads.
        book.setLatestChapterCount(jsonObject.optInt("latestChapterNum"));
        book.setHasAudio(jsonObject.optBoolean("isAudio"));
        book.setAudioUpdateTime(jsonObject.optString("audioUpdateTime"));
        book.setAudioLatestChapterCount(jsonObject.optInt("latestAudioNum"));
        book.setPrice(jsonObject.optString("price"));
        book.setPromotionPrice(jsonObject.optString("promotionPrice"));
        book.setChargeMode(jsonObject.optString("chargeMode"));
        book.setStartChargeChapter(jsonObject.optString("startChargeChapter"));
        // updateTime also serves as the last read time, converted by DateTimeUtil.timeDateToMills.
        // Without that key, the value of DateTimeUtil.getServerTime is used, so the book still
        // gets a timestamp.
        if (jsonObject.has("updateTime")) {
            book.setLastReadTime(DateTimeUtil.timeDateToMills(jsonObject.optString("updateTime")));
        } else {
            book.setLastReadTime(DateTimeUtil.getServerTime());
        }
        book.setUpdateStatus(false);
        book.setReadTextChapterId(0);
        book.setListenAudioChapterId(0);
        book.setListenTime(0);
        book.setVisibility(true);
        book.setResourceType(jsonObject.optInt("resourceType", -1));

        // restore the reading/listening progress according to the last read type
        if (jsonObject.has("listened")) {
            // TTS progress is a text position: chapterId fills the text chapter, and progress is
            // parsed as an int offset.
            if (jsonObject.optInt("listened") == Book.BOOK_READ_TYPE_TTS) {
                book.setReadTextChapterId(jsonObject.optInt("chapterId"));
                book.setReadType(Book.BOOK_READ_TYPE_TTS);
                try {
                    // optString gives an empty string for a missing progress, so parseInt throws
                    // and the offset falls back to 0. A progress of "1532", for example, gives
                    // offset 1532.
                    book.setReadTextChapterOffset(Integer.parseInt(jsonObject.optString("progress")));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    book.setReadTextChapterOffset(0);
                }
            } else if (jsonObject.optInt("listened") == Book.BOOK_READ_TYPE_AUDIO) {
                book.setListenAudioChapterId(jsonObject.optInt("chapterId"));
                book.setReadTextChapterId(jsonObject.optInt("chapterId"));
                book.setReadType(Book.BOOK_READ_TYPE_AUDIO);
                try {
                    book.setListenTime(Long.parseLong(jsonObject.optString("progress")));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    book.setListenTime(0);
                }
            } else {
                book.setReadTextChapterId(jsonObject.optInt("chapterId"));
                book.setReadType(Book.BOOK_READ_TYPE_READ);
                try {
                    book.setReadTextChapterOffset(Integer.parseInt(jsonObject.optString("progress")));
                } catch (Exception e) {
                    ExceptionHandler.handle(e);
                    book.setReadTextChapterOffset(0);
                }
            }
        }
        book.vipBookType = jsonObject.optString("vipBookType", null);
        book.endTime = jsonObject.optString("endTime", null);
        book.sourceSite = jsonObject.optString("sourceSite", null);
        book.virtualAnchorId = jsonObject.optString("virtualAnchorId");
        // When absent, fileType defaults to 0 and ttsStatus to 1, and grantEndMsg falls back to an
        // empty string.
        book.bookType = jsonObject.optInt("fileType", 0);
        book.ttsStatus = jsonObject.optInt("ttsStatus", 1);
        book.grantEndMsg = jsonObject.optString("grantEndMsg", "");
        return book;
    }
}
