/*
 * Converts a string to bytes in the given charset and returns null if encoding fails.
 */
package com.iflytek.drip.filetransfersdk.upload.multipart;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringUtils {
    private StringUtils(){

    }
    public static byte[] getBytes(String str, Charset charset){
        byte [] headBytes;
        // Below GINGERBREAD, the charset-name overload is used and may throw
        // UnsupportedEncodingException. From GINGERBREAD on, the Charset overload is used, which
        // declares no checked exception.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.GINGERBREAD){
            try {
                headBytes = str.getBytes(charset.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                headBytes = null;
            }
        }else{
            headBytes =  str.getBytes(charset);
        }
        return headBytes;
    }
}
