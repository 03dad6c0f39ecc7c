/*
 * Acts as the PlayerControl when no real player is attached. Both state queries answer false and
 * pause and resume do nothing, so any logic that reads them never sees a playing or paused state.
 */
package com.iflytek.voiceplatform.base.audio;

/**
 * 未设置播放器控制器时{@link AutoResumeHelper}使用的默认实现：没有播放器可控制，
 * 因而既不在播放也不暂停，暂停与恢复什么也不做。
 */
class DefaultPlayerControl extends PlayerControl {

    private final AutoResumeHelper helper;

    DefaultPlayerControl(AutoResumeHelper helper) {
        this.helper = helper;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }
}
