/*
 * Base for one multipart part: it holds the part's headers and writes the part framed by the
 * shared boundary. Subclasses supply the payload through writeInternalData. A form calls
 * writeSendData on each part in turn and writeEndTag once after the last.
 */
package com.iflytek.drip.filetransfersdk.upload.multipart;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 单个multipart中含有的单个数据
 */
public abstract class MultipartBody {

    /**
     * A HashMap, so the order of written header lines is not fixed, and appending an existing name
     * replaces its value.
     */
    private Map<String, String> multipartHeaders;
    private BoundaryCreater boundaryCreater;
    /**
     * True means keep writing; cancel sets it false, and subclasses check it while writing.
     */
    protected boolean isCancel = true;

    public MultipartBody(BoundaryCreater boundaryCreater) {
        this.boundaryCreater = boundaryCreater;
        this.multipartHeaders = new HashMap<>();
    }

    /**
     * 添加head
     */
    public MultipartBody appendHeader(String headName, String headerValue) {
        if (!TextUtils.isEmpty(headName)) {
            this.multipartHeaders.put(headName, headerValue);
        }
        return this;
    }

    /**
     * Writes the boundary line, then each header as key, colon, space, value and CRLF, then a
     * blank CRLF, the payload and a closing CRLF. For example, Content-Transfer-Encoding: binary
     * followed by CRLF.
     */
    public void writeSendData(OutputStream outputStream) throws IOException {
        //添加分隔符
        outputStream.write(boundaryCreater.getBoundaryLine());
        //添加head
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : this.multipartHeaders.entrySet()) {
            stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }
        stringBuilder.append("\r\n");
        byte[] headBytes = StringUtils.getBytes(stringBuilder.toString(), Charset.forName("UTF-8"));
        // getBytes returns null only when the encoding call fails, and then the header block is
        // skipped.
        if (headBytes != null) {
            outputStream.write(headBytes);
        }
        //写入数据
        writeInternalData(outputStream);
        //添加回车
        outputStream.write(StringUtils.getBytes("\r\n", Charset.forName("UTF-8")));
    }

    /**
     * 写入文件结束行
     */
    public void writeEndTag(OutputStream outputStream) throws IOException {
        outputStream.write(boundaryCreater.getBoundaryEnd());
    }

    /**
     * 写入真正的数据
     */
    protected abstract void writeInternalData(OutputStream outputStream) throws IOException;


    public void cancel() {
        isCancel = false;
    }
}
