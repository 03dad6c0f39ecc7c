/*
 * Builds GET requests for the user's messages and hands them to RequestManager2. Each call returns
 * an Observable of ResultDto wrapping a list parsed from the msgs node of the response. The first
 * two methods share the message-list URL; the third uses a separate latest-messages URL.
 */
package com.alnedex.hmreader.app.biz.message.remote;

import com.google.gson.reflect.TypeToken;
import com.alnedex.hmreader.app.bean.Message;
import com.alnedex.hmreader.app.biz.config.UrlConfig;
import com.alnedex.hmreader.app.biz.message.domain.SimpleMessage;
import com.alnedex.hmreader.app.rx.ResultDto;
import com.alnedex.hmreader.common.http.HttpRequest;
import com.alnedex.hmreader.common.http.RequestManager2;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.List;

public class MessageApi {
    /**
     * Page-based fetch: msgType, pageNum and pageSize go straight through as query parameters. The
     * anonymous TypeToken subclass keeps List<Message> available at runtime, which List.class
     * cannot do because of type erasure.
     */
    public static Observable<ResultDto<List<Message>>> getMessagePage(int msgType, int pageNum, int pageSize, Object tag) {
        HttpRequest request = HttpRequest.create().useGet().setUrl(UrlConfig.getUserMsgListUrl())
            .setDataNodeName("msgs")
            .addParam("msgType", msgType)
            .addParam("pageSize", pageSize)
            .addParam("pageNum", pageNum);
        Type type = new TypeToken<List<Message>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }

    /**
     * Cursor-style fetch of a single fixed page: always page 1 with size 10, limited by
     * lastSendTime instead of a page index.
     */
    public static Observable<ResultDto<List<Message>>> getMessagesBefore(int msgType, long lastSendTime, Object tag) {
        HttpRequest request = HttpRequest.create().useGet().setUrl(UrlConfig.getUserMsgListUrl())
            .setDataNodeName("msgs")
            .addParam("msgType", msgType)
            .addParam("pageSize", 10)
            .addParam("lastSendTime", lastSendTime)
            .addParam("pageNum", 1);
        Type type = new TypeToken<List<Message>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, tag);
    }


    /**
     * Sends only lastSendTime, with no message type or paging, and parses the reply into lighter
     * SimpleMessage items. It takes no tag argument and passes an empty string instead.
     */
    public static Observable<ResultDto<List<SimpleMessage>>> getSimpleMessagesSince(long lastSendTime) {
        HttpRequest request = HttpRequest.create().useGet().setUrl(UrlConfig.getUserMsgLatestUrl())
            .addParam("lastSendTime", lastSendTime)
            .setDataNodeName("msgs");
        Type type = new TypeToken<List<SimpleMessage>>() {
        }.getType();
        return RequestManager2.getInstance().requestRx(request, type, "");
    }
}
