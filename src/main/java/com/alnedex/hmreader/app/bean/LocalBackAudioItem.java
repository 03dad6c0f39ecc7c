/*
 * Holds one background track imported from the device and exposes it to players through
 * IBackAudio. getPlayId, getPlayName and getPlayUrl map onto id, audioName and path. duration and
 * insertTime have getters and setters, but the IBackAudio methods never read them.
 */
package com.alnedex.hmreader.app.bean;

/**
 * 从本机导入的背景音乐。
 */
public class LocalBackAudioItem implements IBackAudio {

    public String id;
    public String audioName;
    public String path;
    public long duration;
    public long insertTime;

    public LocalBackAudioItem() {
    }

    public LocalBackAudioItem(String id, String audioName, String path, long duration, long insertTime) {
        this.id = id;
        this.audioName = audioName;
        this.path = path;
        this.duration = duration;
        this.insertTime = insertTime;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public String getPlayId() {
        // id is a String, so this call resolves to String.valueOf(Object). A null id therefore
        // gives the four-letter text "null", not a null reference, so the play id is never null.
        return String.valueOf(id);
    }

    @Override
    public String getPlayName() {
        return audioName;
    }

    /**
     * The audio file on the device.
     */
    @Override
    public String getPlayUrl() {
        return path;
    }
}
