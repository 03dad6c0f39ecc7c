package com.alnedex.hmreader.app.bean;

/**
 * A background music track played under the speech.
 */
public interface IBackAudio {

    String getPlayId();

    String getPlayName();

    /**
     * For a track imported from the device, this is a file path.
     */
    String getPlayUrl();
}
