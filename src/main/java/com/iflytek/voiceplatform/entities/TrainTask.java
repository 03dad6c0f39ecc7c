/*
 * Holds a task's string id and integer type, filled through setters. id stays null and type stays
 * 0 until they are set.
 */
package com.iflytek.voiceplatform.entities;

/**
 * 训练页面完成后返回的一个训练任务。
 */
public class TrainTask {
    private String id;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
