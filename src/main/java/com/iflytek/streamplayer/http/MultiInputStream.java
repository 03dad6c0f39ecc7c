/*
 * Callers set fragment mode and the retry count, then call open before reading. open sends one
 * HTTP GET with a Range starting at the current position and records the status, length and type.
 * read advances mPosition by each byte count, so both a retry after an IOException and the request
 * for the next fragment reopen exactly where reading stopped. Each open replaces the connection
 * and stream, and close releases them.
 */
package com.iflytek.streamplayer.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Network input stream of one resource from a start offset. A read that fails is resumed from the
 * byte reached, up to the retry count; with fragment download on, the resource is fetched in
 * ranges of FRAGMENT_SIZE bytes, one request each.
 */
public class MultiInputStream extends InputStream {
    /**
     * Fragment size is 512 KiB. The Range end is inclusive, so a fragment from offset 0 asks for
     * bytes=0-524287.
     */
    private static final int FRAGMENT_SIZE = 512 * 1024;
    private static final int TIMEOUT = 15000;

    private final URL mUrl;
    private final Map<String, String> mHeaders;
    /**
     * Absolute offset of the next byte to return; starts at startPos and is the base of every
     * Range request.
     */
    private long mPosition;
    /**
     * Exclusive end of the current fragment, or -1 when no fragment is in progress (fragment mode
     * off, or the server sent the whole body with a 200).
     */
    private long mFragmentEnd = -1;
    /**
     * Total resource length, -1 when unknown.
     */
    private long mContentLength = -1;
    private String mContentType;
    private String mRealUrl;
    private int mResponseCode;
    /**
     * Reopens allowed per read call after an IOException; 0 means the first failure is thrown.
     */
    private int mRetryCount;
    private boolean mUseFragmentDownload;
    private HttpURLConnection mConnection;
    private InputStream mInput;

    public MultiInputStream(URL url, long startPos, Map<String, String> headers) {
        mUrl = url;
        mPosition = startPos;
        mHeaders = headers;
    }

    public void setUseFragmentDownload(boolean useFragmentDownload) {
        mUseFragmentDownload = useFragmentDownload;
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    public void open() throws IOException {
        // Drops any previous connection, so reopening mid-stream does not leave it open.
        closeConnection();
        HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (mHeaders != null) {
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        String range = "bytes=" + mPosition + "-";
        mFragmentEnd = -1;
        if (mUseFragmentDownload) {
            mFragmentEnd = mPosition + FRAGMENT_SIZE;
            // From offset 1000 the exclusive end is 525288, so the header becomes
            // bytes=1000-525287.
            range += (mFragmentEnd - 1);
        }
        // A request from offset 0 without fragments sends no Range header and expects a plain 200.
        if (mPosition > 0 || mUseFragmentDownload) {
            conn.setRequestProperty("Range", range);
        }
        mConnection = conn;
        // getResponseCode sends the request, so all headers must be set before this line.
        mResponseCode = conn.getResponseCode();
        mRealUrl = conn.getURL().toString();
        mContentType = conn.getContentType();
        long length = conn.getContentLength();
        String contentRange = conn.getHeaderField("Content-Range");
        // For a 206 the total is the part after the slash: bytes 0-524287/3000000 gives 3000000,
        // while * leaves the length unknown.
        if (mResponseCode == 206 && contentRange != null && contentRange.lastIndexOf('/') >= 0) {
            String total = contentRange.substring(contentRange.lastIndexOf('/') + 1).trim();
            mContentLength = "*".equals(total) ? -1 : Long.parseLong(total);
        } else if (mResponseCode == HttpURLConnection.HTTP_OK) {
            // the whole resource came: skip to the offset asked for
            mContentLength = length;
            // A 200 carries the whole body from byte 0, so fragment mode ends for this connection
            // and the bytes before mPosition are skipped.
            mFragmentEnd = -1;
            mInput = conn.getInputStream();
            long skipped = 0;
            while (skipped < mPosition) {
                long n = mInput.skip(mPosition - skipped);
                if (n <= 0) break;
                skipped += n;
            }
            return;
        }
        // Only a 206 can reach here; any other status leaves mInput null, so the next read throws
        // and goes through the retry path.
        if (mResponseCode == HttpURLConnection.HTTP_OK || mResponseCode == 206) {
            mInput = conn.getInputStream();
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /** Length of the whole resource, not only of the part still to read. */
    public long getContentLength() {
        return mContentLength;
    }

    public String getContentType() {
        return mContentType;
    }

    public String getRealUrl() {
        return mRealUrl;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        // Masks the byte to 0..255, so a byte of 0xFF is not mistaken for -1, end of stream.
        return n <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        // The retry budget is per call: each read call may reopen up to mRetryCount times.
        int retry = 0;
        while (true) {
            try {
                if (mInput == null) {
                    throw new IOException("stream not open, response " + mResponseCode);
                }
                int n = mInput.read(buffer, offset, count);
                if (n > 0) {
                    mPosition += n;
                    return n;
                }
                // a fragment ended: fetch the next one unless the whole resource is read
                if (mFragmentEnd > 0 && (mContentLength < 0 || mPosition < mContentLength)) {
                    // A fragment's body ended, but the total is unknown or not yet reached, so the
                    // next range is requested from mPosition and read again.
                    open();
                    continue;
                }
                return -1;
            } catch (IOException e) {
                // With mRetryCount 2, two failures each reopen the stream and the third is
                // rethrown.
                if (retry++ >= mRetryCount) {
                    throw e;
                }
                // An IOException thrown by open itself is not caught here and ends the read.
                open();
            }
        }
    }

    private void closeConnection() {
        if (mInput != null) {
            try {
                mInput.close();
            } catch (IOException ignored) {
            }
            mInput = null;
        }
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    @Override
    public void close() throws IOException {
        // Safe to call twice, since each field is nulled once it is released.
        closeConnection();
    }
}
