package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.domain.BookDetailInfo;
import com.alnedex.hmreader.app.biz.book.domain.BookTag;
import com.alnedex.hmreader.app.biz.book.domain.CopyRightInfo;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jsonObject) throws Exception {
        return parseBookDetail(jsonObject);
    }

    public BookDetailInfo parseBookDetail(JSONObject jsonObject) throws Exception {
        BookDetailInfo bookDetailInfo = new BookDetailInfo();
        if (jsonObject.has("book")) {
            JSONObject jsonBook = jsonObject.getJSONObject("book");
            Book book = toBook(jsonBook);
            bookDetailInfo.setBook(book);
            if (jsonBook.has("tagList")) {
                // Any Throwable from tag parsing is swallowed, so tags added before the failure
                // stay and the rest of the detail is still built.
                try {
                    addTags(bookDetailInfo, jsonBook.optJSONArray("tagList"));
                } catch (Throwable e) {
                    //ignored occur error
                }
            }
        }
        if (jsonObject.has("copyright")) {
            try {
                JSONObject jsonCopyRight = jsonObject.getJSONObject("copyright");
                CopyRightInfo copyRightInfo = new CopyRightInfo();
                copyRightInfo.setId(jsonCopyRight.optLong("id"));
                copyRightInfo.setName(jsonCopyRight.optString("name"));
                copyRightInfo.setContent(jsonCopyRight.optString("content"));
                // isShow defaults to false when absent, so the show flag is off unless the server
                // sets it.
                copyRightInfo.setShow(jsonCopyRight.optBoolean("isShow", false));
                copyRightInfo.tpCopyright=jsonCopyRight.optString("tpCopyright");
                copyRightInfo.fileSize=jsonCopyRight.optString("fileSize");
                // publishDate is read as a number, and an absent or non-numeric value gives 0.
                copyRightInfo.publishDate=jsonCopyRight.optLong("publishDate");
                copyRightInfo.bookNumber=jsonCopyRight.optString("isbn");
                copyRightInfo.publisher=jsonCopyRight.optString("press");
                bookDetailInfo.setCopyRightInfo(copyRightInfo);
                bookDetailInfo.getBook().tpCopyright=copyRightInfo.tpCopyright;
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }
        }
        return bookDetailInfo;
    }

    /**
     * Copies server book fields into a new Book. Absent keys follow the optX defaults: an empty
     * string for optString(key), 0 or false for numbers and booleans, and the explicit second
     * argument where one is given.
     */
    public static Book toBook(JSONObject jsonObject) {
        final Book book = new Book();
        book.setBookId(jsonObject.optString("id"));
        book.setContentId(jsonObject.optString("contentId"));
        book.setStorageMedium(jsonObject.optString("storageMedium"));
        book.setChargeSys(jsonObject.optString("chargeSys"));
        book.setContentType(jsonObject.optString("contentType"));
        book.scores = jsonObject.optString("scores");
        book.setName(jsonObject.optString("name"));
        book.setDescription(jsonObject.optString("summary"));
        // has() decides the alias, so a wordSize that is present wins even when it is empty. For
        // example, {"words":"120000"} with no wordSize stores "120000".
        if (jsonObject.has("wordSize")) {
            book.setWords(jsonObject.optString("wordSize"));
        } else {
            book.setWords(jsonObject.optString("words"));
        }
        book.setAuthorId(jsonObject.optString("authorId"));
        book.setAuthor(jsonObject.optString("author"));
        book.setHomePage(jsonObject.optBoolean("isHomePage"));
        book.setAnchorId(jsonObject.optString("authorId"));
        book.setAnchorId(jsonObject.optString("anchorId"));
        book.setAnchor(jsonObject.optString("anchor"));
        book.setCoverUrl(jsonObject.optString("coverUrl"));
        // Same fallback pattern as above: serialStatus if the key is present, otherwise status.
        if (jsonObject.has("serialStatus")) {
            book.setSerialStatus(jsonObject.optString("serialStatus"));
        } else {
            book.setSerialStatus(jsonObject.optString("status"));
        }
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
        book.setPrice(jsonObject.optString("price"));
        book.setPromotionPrice(jsonObject.optString("promotionPrice"));
        book.setChargeMode(jsonObject.optString("chargeMode"));
        // startChargeChapter is preferred, and freeChapterCount is used only when that key is
        // absent.
        if (jsonObject.has("startChargeChapter")) {
            book.setStartChargeChapter(jsonObject.optString("startChargeChapter"));
        } else {
            book.setStartChargeChapter(jsonObject.optString("freeChapterCount"));
        }
        // Local reading and listening state is set to zero, so a freshly parsed book starts with
        // no progress.
        book.setLastReadTime(0);
        book.setUpdateStatus(false);
        book.setReadTextChapterId(0);
        book.setReadTextChapterOffset(0);
        book.setListenAudioChapterId(0);
        book.setListenTime(0);
        // These keys pass null as the fallback, so an absent key yields null rather than an empty
        // string, and callers can tell missing from empty.
        book.vipBookType = jsonObject.optString("vipBookType", null);
        book.endTime = jsonObject.optString("endTime", null);
        book.sourceSite = jsonObject.optString("sourceSite", null);
        book.setAudioSourceSite(jsonObject.optString("audioSourceSite", null));
        book.setAudioLatestChapterName(jsonObject.optString("audioLatestChapterName", null));
        // Absent numeric keys here take the given fallback instead of 0: -1 for resourceType,
        // bookSource and lyricStatus, and 1 for publishStatus and ttsStatus.
        book.setResourceType(jsonObject.optInt("resourceType", -1));
        book.setBookSource(jsonObject.optInt("bookSource", -1));
        book.setAudioSource(jsonObject.optInt("audioSource", 0));
        book.setPublishStatus(jsonObject.optInt("publishStatus", 1));
        book.setLyricStatus(jsonObject.optInt("lyricStatus", -1));
        book.setAudioSeriaStatus(jsonObject.optString("audioSeriaStatus", ""));
        book.setBaId(jsonObject.optLong("baId"));
        book.virtualAnchorId = jsonObject.optString("virtualAnchorId");
        book.tpCopyright=jsonObject.optString("tpCopyright");
        // The JSON key fileType is stored as bookType, and is 0 when absent.
        book.bookType = jsonObject.optInt("fileType");
        book.ttsStatus = jsonObject.optInt("ttsStatus", 1);
        book.grantEndMsg = jsonObject.optString("grantEndMsg");
        return book;
    }

    /**
     * Adds a BookTag for each array entry whose name is not blank, and a null array adds nothing.
     * A missing name raises JSONException, which is printed and skips only that entry. Any other
     * exception leaves the loop and is swallowed by the caller's Throwable catch.
     */
    private static void addTags(BookDetailInfo bookDetailInfo, JSONArray array) {
        if (array != null) {
            final int size = array.length();
            for (int i = 0; i < size; i++) {
                try {
                    final JSONObject item = array.optJSONObject(i);
                    String name = item.getString("name");
                    if (StringUtils.isNotBlank(name)) {
                        BookTag tag = new BookTag();
                        tag.name = name;
                        bookDetailInfo.addTag(tag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
