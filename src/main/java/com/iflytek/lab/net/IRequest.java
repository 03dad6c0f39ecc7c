package com.iflytek.lab.net;

import com.iflytek.lab.callback.ActionCallback;

import io.reactivex.Observable;
import okhttp3.Request;

/**
 * One HTTP request as the request manager sends it: the OkHttp request, the callback, and how the
 * answer is read (type 0 is JSON with a status, a message and a data node; other types hand on the
 * raw text).
 */
public interface IRequest {
    /**
     * May throw; the request manager reports that as a failure and sends nothing.
     */
    Request buildRequest();

    Observable<Request> rxBuildRequest();

    String getUrl();

    String getMethod();

    String getUUID();

    int getType();

    boolean isZip();

    /**
     * May be null; the manager then skips the callback steps.
     */
    ActionCallback getCallback();

    AbstractParser getParser();

    String getDataNodeName();

    String getMessageNodeName();

    String getStatusNodeName();
}
