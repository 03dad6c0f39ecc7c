/*
 * Each mode carries its own request string, read through getValue; PERSON_VOICE gives "1".
 */
package com.iflytek.voiceplatform.entities;

/**
 * 训练模式，值随请求与训练页面的初始化参数传递。
 */
public enum TrainMode {
    /** 个人声音训练 */
    PERSON_VOICE("1");

    private final String value;

    TrainMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
