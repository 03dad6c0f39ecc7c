/*
 * Callbacks through which config loaders report a load's start, its success or error with the
 * number of retries made, and its end.
 */
package com.alnedex.hmreader.app.biz.config.callback;

import com.iflytek.lab.exception.IflyException;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;

/**
 * 系统配置回调
 */

public interface ConfigView {

    void onLoadStart();

    void onLoadError(IflyException error, int retryCount);

    void onLoadSuccess(ConfigInfo info, int retryCount);

    void onLoadFinish();
}
