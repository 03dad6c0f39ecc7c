/*
 * Contract for a cancellable HTTP task started with an info object of a CommonInfo subtype; its
 * status listener is parameterized by the request type itself, so callbacks receive the concrete
 * request kind.
 */
package com.iflytek.drip.filetransfersdk.http.common;

import com.iflytek.drip.filetransfersdk.download.impl.CommonInfo;
import com.iflytek.drip.filetransfersdk.http.listener.CommonHttpStatusListener;

public interface CommonHttpRequest<Common_HttpRequest extends CommonHttpRequest, Common_Info extends CommonInfo> extends HttpTask2 {

    /**
     * 开始请求
     */
    void start(Common_Info t);

    /**
     * 设置请求状态回调接口
     */
    void setOnCommonHttpStatusListener(CommonHttpStatusListener<Common_HttpRequest> statusListener);
}
