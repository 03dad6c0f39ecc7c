/*
 * Plain data holder for one collect record: a nullable Long id, the collected item's id, a type
 * string and a long time, each with a getter and setter over the same public field.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 收藏记录。
 */
public class CollectInfo {

    public Long id;
    public String collectId;
    public String type;
    public long time;

    public CollectInfo() {
    }

    /**
     * Sets all four fields as given, with no checks.
     */
    public CollectInfo(Long id, String collectId, String type, long time) {
        this.id = id;
        this.collectId = collectId;
        this.type = type;
        this.time = time;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
