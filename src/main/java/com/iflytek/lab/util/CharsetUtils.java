/*
 * Guesses a file's text encoding with ICU's CharsetDetector. getCharset opens the path and hands
 * the stream to getCharsetFromStream. It falls back to GBK when opening or detection fails or the
 * result is blank, so it never returns null. The detector reads ahead and then resets, which needs
 * mark support; that is why streams without buffering get wrapped.
 */
package com.iflytek.lab.util;

import android.icu.text.CharsetDetector;
import android.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CharsetUtils {
    private static final String TAG = "FileUtils";
    private static final String DEFAULT_CHARSET = "GBK";

    public static String getCharset(String path) {
        long begin = System.currentTimeMillis();
        InputStream in = null;
        String charset = null;
        try {
            in = new BufferedInputStream(new FileInputStream(path));
            charset = getCharsetFromStream(in, DEFAULT_CHARSET);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Exceptions above are swallowed, so a missing or unreadable file also ends up here with
        // the GBK default.
        if (StringUtils.isBlank(charset)) {
            Logging.w(TAG, "警告：使用默认的charset为" + DEFAULT_CHARSET);
            charset = DEFAULT_CHARSET;
        }
        Logging.d(TAG, "getCharset()| charset is " + charset);
        Logging.d(TAG, "getCharset() time usage = "
                + (System.currentTimeMillis() - begin));
        return charset;
    }

    public static String getCharsetFromStream(InputStream in,
            String defaultCharset) throws IOException {
        String charset = defaultCharset;
        if (null != in) {
            if (!(in instanceof BufferedInputStream)) {
                in = new BufferedInputStream(in);
            }
            CharsetDetector charsetDetector = new CharsetDetector();
            charsetDetector.setText(in);
            CharsetMatch match = charsetDetector.detect();
            // With no match or a match without a name, the caller's default is returned unchanged.
            if (match != null && match.getName()!=null) {
                charset = match.getName();
            } else {
                Logging.d(TAG,
                        "getCharsetFromStream()| ICU4J read charset failed");
            }
        }
        return charset;
    }
}
