/*
 * Builds one MscTtsLogInfo per synthesis run. beginSynthesize creates it, onFirstAudio and setSid
 * fill it while audio arrives, and endSynthesize finalizes it, passes it to the optional
 * ILogCallback and returns it. The record exists only between beginSynthesize and endSynthesize,
 * and only when the content is non-empty and the engine type is "cloud"; otherwise the later calls
 * just log and return. endSynthesize clears the field on every path that reaches it with a record,
 * so each record is delivered at most once.
 */
package com.iflytek.ys.common.speech.synthesize.msc;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;
import com.iflytek.ys.common.speech.interfaces.ILogCallback;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.system.ApnAccessorType;
import com.iflytek.ys.core.util.system.IflyEnviroment;

class MscTtsLogHelper {
    /** log tag */
    private static final String TAG = "MscTtsLogHelper";
    /** TTS 合成成功 */
    private static final String SUCCESS = "success";
    /** TTS 合成失败 */
    private static final String FAILURE = "failure";
    /** 当前监控信息对象 */
    private MscTtsLogInfo mLogInfo;
    /** 日志回调 */
    private ILogCallback mLogCallback;

    /**
     * 合成开始前的回调的监控信息处理
     * @param content 待合成的文本
     * @param engineType 当前的引擎类型
     * @param role 合成的发音人
     * @param speed 合成的语速
     */
    void beginSynthesize(byte[] content, String engineType, String role, int speed) {
        if (content == null || content.length == 0) {
            Logging.d(TAG, "handleSynthesizeBegin but content is empty");
            return;
        }
        // Any engine type other than "cloud", including null, records nothing for this run.
        if (!"cloud".equals(engineType)) {
            Logging.d(TAG, "handleSynthesizeBegin()| offline, not record");
            return;
        }
        // new一个新的监控信息
        mLogInfo = new MscTtsLogInfo();
        // 记录监控起始时间
        long startTime = System.currentTimeMillis();
        // Wall-clock milliseconds; MscTtsLogInfo.getUseTime subtracts this from the end time.
        mLogInfo.setStartTime(startTime);
        // 合成的速度
        mLogInfo.setSpeed(speed);
        // 合成的发音人
        mLogInfo.setRole(role);
        // 待合成内容的长度
        mLogInfo.setInfoLength(content.length);
    }

    /**
     * 合成返回第一条数据的回调监控处理
     */
    void onFirstAudio() {
        if (mLogInfo == null) {
            Logging.d(TAG, "handleSynthesizeFirstAudio()| log info is null, return");
            return;
        }
        // 记录合成第一条数据的时间
        mLogInfo.setFirstRetTime(System.currentTimeMillis());
    }

    /**
     * 设置合成的session id
     * @param sid 合成的session id
     */
    void setSid(String sid) {
        if (mLogInfo == null) {
            Logging.d(TAG, "handleSynthesizeFirstAudio()| log info is null, return");
            return;
        }
        // 记录会话标识
        mLogInfo.setSid(sid);
    }

    /**
     * 合成结束的回调处理
     * @param errorCode 合成的错误码
     * @return 监控记录对象
     */
    AbsLogInfo endSynthesize(String errorCode) {
        if (mLogInfo == null) {
            Logging.d(TAG, "handleSynthesizeFirstAudio()| log info is null, return");
            return null;
        }
        // Only the exact string "000000" counts as success.
        if ("000000".equals(errorCode)) {
            // 是否成功
            mLogInfo.setRetstatus(SUCCESS);
        } else {
            // The "-1024" code drops the record instead of reporting it: the field is cleared and
            // null returned, so the log callback never sees it.
            if ("-1024".equals(errorCode)) {
                Logging.d(TAG, "handleSynthesizeEnd() abort by user, don't record monitor info");
                mLogInfo = null;
                return null;
            }
            // 是否成功
            mLogInfo.setRetstatus(FAILURE);
        }
        // 记录监控结束时间
        long endTime = System.currentTimeMillis();
        mLogInfo.setEndTime(endTime);
        // 错误码
        String errorType = "000000".equals(errorCode) ? "000000" : String.valueOf(errorCode);
        mLogInfo.setRetCode(errorType);
        // 网络类型
        ApnAccessorType accessorType = IflyEnviroment.getApnType();
        // The APN stays null in the record when no type is available.
        if (accessorType != null) {
            mLogInfo.setApn(accessorType.toString());
        }
        // 保存该次合成的记录
        if (mLogCallback  != null) {
            mLogCallback.onLog(mLogInfo);
        }
        // The finished record is kept in a local before the field is cleared, so the caller gets
        // it while the helper is ready for the next run.
        AbsLogInfo dinfo = mLogInfo;
        mLogInfo = null;
        return dinfo;
    }

    /**
     * Optional; when it is null, endSynthesize only returns the record.
     */
    void setLogCallback(ILogCallback logCallback) {
        mLogCallback = logCallback;
    }
}
