package com.iflytek.statssdk.interfaces;

/**
 * 统计数据接口
 */
public interface IStatsDataInterface extends ILogConfig {

    /**
     * 用户uid回调
     */
    void onUid(String uid);

    /**
     * 当日志模块初始化后回调
     */
    void onLoggerInitCompleted();

    /**
     * 是否实时上传
     */
    boolean isActiveLogRealTime();

}
