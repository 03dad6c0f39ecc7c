/*
 * One text-value part, written as UTF-8 after headers that name the field and mark it as 8bit
 * plain text.
 */
package com.iflytek.drip.filetransfersdk.upload.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 字符串数据的消息体
 */
public class StringMultipartBody extends MultipartBody {
    private String value;

    public StringMultipartBody(BoundaryCreater boundaryCreater, String name, String value) {
        super(boundaryCreater);
        this.value = value;
        this.appendHeader("Content-Disposition", "form-data;name=\"" + name + "\"");
        this.appendHeader("Content-Type", "text/plain; charset=UTF-8");
        this.appendHeader("Content-Transfer-Encoding", "8bit");
    }

    @Override
    protected void writeInternalData(OutputStream outputStream) throws IOException {
        // The payload goes out in a single write, so cancel has no effect here. A null result from
        // encoding leaves the payload empty.
        byte[] valueBytes = StringUtils.getBytes(value, Charset.forName("UTF-8"));
        if(valueBytes!=null){
            outputStream.write(valueBytes);
        }
    }
}
