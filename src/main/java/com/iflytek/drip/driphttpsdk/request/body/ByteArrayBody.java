/*
 * A request body of raw bytes, typed application/octet-stream unless setContentType changes it.
 */
package com.iflytek.drip.driphttpsdk.request.body;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody extends RequestBody {

    private final byte[] data;
    private String contentType = "application/octet-stream";

    public ByteArrayBody(byte[] data) {
        this.data = data;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // A null array writes nothing, which gives an empty body.
        if (data != null) {
            outputStream.write(data);
        }
    }
}
