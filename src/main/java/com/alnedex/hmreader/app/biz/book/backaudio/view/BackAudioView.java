/*
 * Callbacks a background audio screen implements: loading state, the list with its current
 * position, the empty state and playback of a chosen entry.
 */
package com.alnedex.hmreader.app.biz.book.backaudio.view;

import com.alnedex.hmreader.app.bean.BackAudio;
import com.alnedex.hmreader.app.biz.book.backaudio.bean.BackAudioItem;

import java.util.List;

public interface BackAudioView {

    void showLoading();

    void hideLoading();

    void showList(List<BackAudioItem> items, int current);

    void showEmpty();

    void playAudio(BackAudio backAudio);

}
