/*
 * Builds a reduced Book from a JSON object, keeping only the identity, author, anchor, cover,
 * medium, status and source fields. It returns null instead of failing when it is given a null
 * object.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.bean.Book;

import org.json.JSONObject;

/**
 * @ClassName NullableBookParser
 */

public class NullableBookParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseNullableBook(json);
    }

    public Book parseNullableBook(JSONObject json) throws Exception {
        Book book;
        // A null input maps to a null Book, so an optional sub-object can be passed straight in,
        // for example one read with optJSONObject, which yields null when the key is absent.
        if (json == null) {
            book = null;
        } else {
            book = new Book();
            book.setBookId(json.optString("id"));
            book.setName(json.optString("name"));
            book.setDescription(json.optString("summary"));
            book.setWords(json.optString("words"));
            book.setAuthor(json.optString("author"));
            book.setAuthorId(json.optString("authorId"));
            book.setAnchor(json.optString("anchor"));
            book.setAnchorId(json.optString("anchorId"));
            book.setCoverUrl(json.optString("coverUrl"));
            book.setStorageMedium(json.optString("storageMedium"));
            book.setSerialStatus(json.optString("serialStatus"));
            book.setBookSource(json.optInt("bookSource"));
            book.setAudioSource(json.optInt("audioSource"));
            book.setResourceType(json.optInt("resourceType"));
            // Progress fields are set to zero and visibility to true, so the Book carries no read
            // or listen position whatever the payload holds.
            book.setLastReadTime(0L);
            book.setUpdateStatus(false);
            book.setReadTextChapterId(0);
            book.setReadTextChapterOffset(0);
            book.setListenAudioChapterId(0);
            book.setListenTime(0L);
            book.setVisibility(true);
        }

        return book;
    }
}
