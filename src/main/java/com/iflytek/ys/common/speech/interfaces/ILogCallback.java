/*
 * Single-method receiver for log records typed as AbsLogInfo.
 */
package com.iflytek.ys.common.speech.interfaces;

import com.iflytek.ys.common.speech.entities.AbsLogInfo;

public interface ILogCallback {
    void onLog(AbsLogInfo log);
}
