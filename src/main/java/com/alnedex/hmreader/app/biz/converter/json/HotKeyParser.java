/*
 * Maps a hot keyword JSON object onto a HotKeyInfo, reading id, name, type and source as strings;
 * parse delegates to parseHotKeyInfo, and absent keys become empty strings rather than errors.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.book.bean.HotKeyInfo;

import org.json.JSONObject;

public class HotKeyParser extends AbstractParser {
    @Override
    public Object parse(JSONObject json) throws Exception {
        return parseHotKeyInfo(json);
    }

    public HotKeyInfo parseHotKeyInfo(JSONObject json) throws Exception {
        HotKeyInfo hotKeyInfo = new HotKeyInfo();
        hotKeyInfo.setId(json.optString("id"));
        hotKeyInfo.setName(json.optString("name"));
        hotKeyInfo.setType(json.optString("type"));
        hotKeyInfo.setSource(json.optString("source"));
        return hotKeyInfo;
    }
}
