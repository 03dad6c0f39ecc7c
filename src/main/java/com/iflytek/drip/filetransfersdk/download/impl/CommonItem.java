package com.iflytek.drip.filetransfersdk.download.impl;

import com.iflytek.drip.filetransfersdk.http.common.CommonHttpRequest;

/** A task of a manager: its stored info and the request that runs it, if one does. */
public class CommonItem<Common_Info extends CommonInfo, Common_HttpRequest extends CommonHttpRequest> {

    public Common_Info info;

    /**
     * Null while the task is not running. The manager counts the non-null requests against its
     * task limit.
     */
    public Common_HttpRequest request;
}
