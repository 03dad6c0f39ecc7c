package com.iflytek.statssdk.log;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** A new instance of the named class when it is of the given type, else null. */
    public static <T> T newInstance(String className, Class<T> type) {
        try {
            Object obj = Class.forName(className).newInstance();
            return type.isInstance(obj) ? type.cast(obj) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
