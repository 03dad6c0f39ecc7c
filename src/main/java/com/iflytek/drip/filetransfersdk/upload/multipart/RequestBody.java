/*
 * Contract for a request body that streams itself to an output stream, supplies its Content-Type
 * header and can be cancelled.
 */
package com.iflytek.drip.filetransfersdk.upload.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * http的请求消息体
 */
public interface RequestBody {
    /**
     * 写入数据
     */
    void wirteData(OutputStream dos) throws IOException;

    /**
     * 获取contentType, 会在添加到http的header中
     */
    String getContentType();

    void cancel();
}
