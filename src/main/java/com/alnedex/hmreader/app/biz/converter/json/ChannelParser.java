/*
 * Builds a Channel from one JSON object, taking its title and URL from the pageTitle and pageLink
 * keys along with id and code. Absent keys become empty strings, and parse returns the same
 * Channel as Object.
 */
package com.alnedex.hmreader.app.biz.converter.json;

import com.iflytek.lab.net.AbstractParser;
import com.alnedex.hmreader.app.biz.book.domain.Channel;

import org.json.JSONObject;

public class ChannelParser extends AbstractParser {

    @Override
    public Object parse(JSONObject jo) throws Exception {
        return parseChannel(jo);
    }

    public Channel parseChannel(JSONObject jo) throws Exception {
        Channel channel = new Channel();
        channel.setId(jo.optString("id"));
        channel.setTitle(jo.optString("pageTitle"));
        channel.setUrl(jo.optString("pageLink"));
        channel.code = jo.optString("code");
        return channel;
    }

}
