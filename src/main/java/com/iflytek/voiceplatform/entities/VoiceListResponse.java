/*
 * One page of voices, delivered by IVoiceManager.queryVoices in answer to its offset and count. It
 * also carries a flag for further pages and an overall count.
 */
package com.iflytek.voiceplatform.entities;

import java.util.List;

/**
 * 声音列表的一页：声音、是否还有更多与总数。
 */
public class VoiceListResponse {
    /**
     * Null until set; the setter stores the list reference as given.
     */
    private List<UserVoice> voiceList;
    private boolean hasMore;
    private int total;

    public List<UserVoice> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(List<UserVoice> voiceList) {
        this.voiceList = voiceList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
