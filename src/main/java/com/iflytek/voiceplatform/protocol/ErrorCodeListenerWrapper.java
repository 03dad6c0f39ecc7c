/*
 * Wraps a result listener so that server error codes are translated into the SDK's own codes
 * before being forwarded; the other callbacks are left to the base wrapper.
 */
package com.iflytek.voiceplatform.protocol;

import com.iflytek.ys.core.resultlistener.ActionResultListenerWrapper;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

import java.util.HashMap;

public class ErrorCodeListenerWrapper<T> extends ActionResultListenerWrapper<T> {

    /**
     * Built once in the static block and only read afterwards; several server codes share one SDK
     * code, for example "801701", "801702", "801703" and "801707" all map to "600102".
     */
    private static final HashMap<String, String> errorCodeMap;

    static {
        errorCodeMap = new HashMap<String, String>();

        errorCodeMap.put("-2", "600101");
        errorCodeMap.put("-1", "600000");
        errorCodeMap.put("000000", "000000");
        errorCodeMap.put("0", "600102");

        errorCodeMap.put("801701", "600102");
        errorCodeMap.put("801702", "600102");
        errorCodeMap.put("801703", "600102");
        errorCodeMap.put("801710", "600107");
        errorCodeMap.put("801704", "600104");
        errorCodeMap.put("801705", "600000");
        errorCodeMap.put("801706", "600106");
        errorCodeMap.put("801707", "600102");

        errorCodeMap.put("801801", "600000");
        errorCodeMap.put("801802", "600000");
        errorCodeMap.put("801803", "600000");
        errorCodeMap.put("801811", "600000");
        errorCodeMap.put("801812", "600000");
        errorCodeMap.put("801813", "600106");
        errorCodeMap.put("801814", "600107");
        errorCodeMap.put("801815", "600000");
        errorCodeMap.put("801816", "600000");
        errorCodeMap.put("801817", "600000");
    }

    // Unknown codes are passed through unchanged
    private String mapErrorCode(String error) {
        String mapped = errorCodeMap.get(error);
        if (mapped != null) {
            return mapped;
        } else {
            return error;
        }
    }

    public ErrorCodeListenerWrapper(IActionResultListener<T> originListener) {
        super(originListener);
    }

    @Override
    public void onError(String error, String detail) {
        // Mapping happens before delegation so the wrapped listener only sees translated codes:
        // "801814" arrives as "600107", while an unlisted "123456" arrives as "123456".
        error = mapErrorCode(error);
        super.onError(error, detail);
    }
}
