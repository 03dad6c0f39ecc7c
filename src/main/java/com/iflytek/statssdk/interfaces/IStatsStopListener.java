package com.iflytek.statssdk.interfaces;

/**
 * 停止上传监听
 */

public interface IStatsStopListener {

    /**
     * 停止时回调
     */
    void onStop();
}
