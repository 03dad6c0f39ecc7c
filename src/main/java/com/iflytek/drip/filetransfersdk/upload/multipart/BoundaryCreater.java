package com.iflytek.drip.filetransfersdk.upload.multipart;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/** Makes one random multipart boundary and the lines that open a part and end the form. */
public class BoundaryCreater {

    /**
     * A new random boundary for each instance: "----" followed by 32 hex digits. The same instance
     * must serve a whole form.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

    public String getBoundary() {
        return boundary;
    }

    public byte[] getBoundaryLine() {
        return bytes("--" + boundary + "\r\n");
    }

    public byte[] getBoundaryEnd() {
        return bytes("--" + boundary + "--\r\n");
    }

    private static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this fallback does not run.
            return text.getBytes();
        }
    }
}
