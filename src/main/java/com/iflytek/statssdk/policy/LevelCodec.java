package com.iflytek.statssdk.policy;

/** Keeps the log levels in range: importance 1 (most) to 3 (least), else 2; timely 0 (batch) or 1 (real time), else 0. */
public final class LevelCodec {

    private LevelCodec() {
    }

    /**
     * For example, 0 and 4 both become 2, and timely(2) becomes 0.
     */
    public static int importance(int importance) {
        return importance >= 1 && importance <= 3 ? importance : 2;
    }

    public static int timely(int timely) {
        return timely == 1 ? 1 : 0;
    }
}
