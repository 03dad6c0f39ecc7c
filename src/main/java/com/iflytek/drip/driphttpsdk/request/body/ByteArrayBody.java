package com.iflytek.drip.driphttpsdk.request.body;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody extends RequestBody {

    private final byte[] data;

    public ByteArrayBody(byte[] data) {
        this.data = data;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        if (data != null) {
            outputStream.write(data);
        }
    }
}
