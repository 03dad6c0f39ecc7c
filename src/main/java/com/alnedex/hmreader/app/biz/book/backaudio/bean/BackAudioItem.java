/*
 * Wraps one remote background audio entry with two list-row flags: whether its file is already
 * downloaded and whether it is the checked choice. The fields are public and also reachable
 * through getters and setters, so both styles read and write the same state.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.bean;

import com.alnedex.hmreader.app.bean.BackAudio;

public class BackAudioItem {

    public BackAudio backAudio;
    public boolean isDownloaded;
    public boolean isChecked;

    public BackAudioItem() {
    }

    /**
     * Both flags start false, so a newly wrapped entry shows as neither downloaded nor checked.
     */
    public BackAudioItem(BackAudio backAudio) {
        this.backAudio = backAudio;
    }

    public BackAudio getBackAudio() {
        return backAudio;
    }

    public void setBackAudio(BackAudio backAudio) {
        this.backAudio = backAudio;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        return "BackAudioItem{" +
                "backAudio=" + backAudio +
                ", isDownloaded=" + isDownloaded +
                ", isChecked=" + isChecked +
                '}';
    }
}
