package com.iflytek.drip.driphttpsdk.request.body;

import java.io.IOException;
import java.io.OutputStream;

/** The body of a request: its content type and the bytes it writes. */
public abstract class RequestBody {

    public abstract String getContentType();

    /**
     * Writes the whole body; the bodies here write nothing for null content.
     */
    public abstract void writeTo(OutputStream outputStream) throws IOException;
}
