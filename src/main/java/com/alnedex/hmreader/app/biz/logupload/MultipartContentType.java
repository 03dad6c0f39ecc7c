/*
 * Builds the Content-Type header value for the multipart/mixed upload body, naming its boundary in
 * quotes.
 */
package com.alnedex.hmreader.app.biz.logupload;

public class MultipartContentType {

    private final static String VALUE_BOUNDARY = "\"=====vendor_ydhl_ossp2.0_blc1.0_nextpart=====\"";

    public final static String getContentType() {
        return ("multipart/mixed" + ";"
                + "boundary" + "=" + VALUE_BOUNDARY);
    }
}
