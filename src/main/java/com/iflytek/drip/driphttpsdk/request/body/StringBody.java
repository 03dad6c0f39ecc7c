/*
 * Holds text, its MIME type and its charset, and writes the text encoded in that same charset.
 */
package com.iflytek.drip.driphttpsdk.request.body;

import java.io.IOException;
import java.io.OutputStream;

/** A text body in the given charset. */
public class StringBody extends RequestBody {

    protected String string;
    protected String contentType;
    protected String charset;

    public StringBody(String string, String contentType, String charset) {
        this.string = string;
        this.contentType = contentType;
        this.charset = charset;
    }

    @Override
    public String getContentType() {
        // text/plain with UTF-8 gives text/plain; charset=UTF-8, which matches the encoding
        // writeTo uses.
        return contentType + "; charset=" + charset;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        if (string != null) {
            // An unknown charset name throws UnsupportedEncodingException here; null text writes
            // nothing.
            outputStream.write(string.getBytes(charset));
        }
    }
}
