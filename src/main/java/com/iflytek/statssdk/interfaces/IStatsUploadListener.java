/*
 * Declares the upload hooks the stats module drives: a delayed general upload, a separate
 * monitor-log upload for immediate triggering, a user-info upload, completion callbacks for
 * activation and regular uploads, and an in-progress query.
 */
package com.iflytek.statssdk.interfaces;

import com.iflytek.statssdk.entity.InterfaceMonitorLog;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.upload.UploadResult;

/**
 * 日志模块上传方法接口类
 */
public interface IStatsUploadListener {

    /**
     * 普通状态日志上传
     * 错误状态日志上传单独提供接口{@link  #uploadMonitorLog}以便实时触发
     */
    void uploadStats(long delayMillis, int summitTriggerFlag);

    /**
     * 接口监控单独处理的上传,方便实时触发
     */
    void uploadMonitorLog(InterfaceMonitorLog log);

    /**
     * 用户信息上传接口
     *
     * @param userInfo 需要上传的用户信息实例
     */
    void uploadUserInfo(AnonLogin.UserInfo userInfo);

    /**
     * 激活日志上传结束，传入上传结果
     */
    void onActiveEnd(UploadResult result);

    /**
     * 日志上传结束，传入是否成功
     */
    void onUploadEnd(boolean isSuccess);

    boolean isUploading();

}
