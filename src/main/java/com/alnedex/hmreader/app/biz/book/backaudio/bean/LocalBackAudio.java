/*
 * Pairs one stored local background audio record with a checked flag for list selection; toString
 * labels it BackAudioItem.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.bean;

import com.alnedex.hmreader.app.bean.LocalBackAudioItem;

public class LocalBackAudio {

    public LocalBackAudioItem backAudio;

    public boolean isChecked;

    @Override
    public String toString() {
        return "BackAudioItem{" +
                "backAudio=" + backAudio +
                ", isChecked=" + isChecked +
                '}';
    }
}
