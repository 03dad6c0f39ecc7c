/*
 * getValue yields the lowercase request string "base", unlike name(), which gives "BASE".
 */
package com.iflytek.voiceplatform.entities;

/**
 * 查询训练进度时的进度类型（请求参数 process）。
 */
public enum TrainProcessType {
    /** 基础训练 */
    BASE("base");

    private final String value;

    TrainProcessType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
