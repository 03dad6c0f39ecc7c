/*
 * Builds an Author from one JSON object by copying six string fields, and parse returns the same
 * result as Object for the AbstractParser override. Any absent key is stored as an empty string,
 * because optString returns that by default.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.book.domain.Author;

import org.json.JSONObject;

public class AuthorParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jo) throws Exception {
        return parseAuthor(jo);
    }

    public Author parseAuthor(JSONObject jo) throws Exception {
        Author author = new Author();
        author.setAuthorId(jo.optString("id"));
        author.setName(jo.optString("name"));
        author.setIconUrl(jo.optString("iconUrl"));
        author.setSummary(jo.optString("summary"));
        author.setPviews(jo.optString("pviews"));
        author.setUpdateTime(jo.optString("updateTime"));
        return author;
    }
}
