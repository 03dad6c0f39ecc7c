package com.iflytek.statssdk.interfaces;

/**
 * 开始上传监听
 */
public interface IStatsStartListener {

    /**
     * 开始时回调
     */
    void onStart();

}
