/*
 * Hands out one reusable StringBuilder per thread per helper instance, created on demand and
 * cleared on every request.
 */
package com.iflytek.lab.util;

public class StringBuilderHelper {

    private ThreadLocal<StringBuilder> local;

    private ThreadLocal<StringBuilder> ensureLocal() {
        if (local == null) {
            synchronized (StringBuilderHelper.class) {
                if (local == null) {
                    local = new ThreadLocal<StringBuilder>() {
                        @Override
                        protected StringBuilder initialValue() {
                            return new StringBuilder();
                        }
                    };
                }
            }
        }
        return local;
    }

    /**
     * 获取一个用于临时字符串操作的StringBuilder
     */
    public StringBuilder getStringBuilder() {
        ensureLocal();
        StringBuilder stringBuilder = local.get();
        // Clearing here also empties the builder handed out earlier to the same thread, so its
        // text must be taken before asking again.
        stringBuilder.setLength(0);
        return stringBuilder;
    }

}
