/*
 * Estimates how many bytes a base64 audio data URL decodes to, for comparison with MAX_SIZE (2
 * MiB).
 */
package com.iflytek.voiceplatform.base.util;

import com.iflytek.ys.core.util.common.StringUtils;

public class Base64SizeUtils {
    public static final int MAX_SIZE = 2 * 1024 * 1024;

    public static Integer getDecodedLength(String base64String) {
        if (StringUtils.isEmpty(base64String)) {
            return 0;
        }
        // The input must be at least as long as the "data:audio/wav;base64," prefix, or substring
        // throws StringIndexOutOfBoundsException.
        base64String = base64String.substring("data:audio/wav;base64,".length());
        Integer l = base64String.indexOf("=");
        Integer l1 = base64String.indexOf("=");
        // Text from the first '=' onward is dropped, unless '=' is the very first character.
        if (l1 > 0) {
            base64String = base64String.substring(0, l);
        }
        // Example: 800 characters with no padding give 800 - 100*2 = 600 bytes.
        Integer nChars = base64String.length();
        // roughly three decoded bytes per four base64 characters
        return nChars - (nChars / 8) * 2;
    }

}
