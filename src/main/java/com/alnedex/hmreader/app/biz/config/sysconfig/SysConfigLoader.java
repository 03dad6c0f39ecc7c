/*
 * Loads system config for an optional ConfigView. It serves the copy in ConfigCache when there is
 * one, and otherwise requests the config with a callback. The callback uses a loading flag so
 * retries do not repeat onLoadStart. It re-sends the request on failure until retryCount reaches
 * 5. It uses a loaded flag so onLoadFinish fires only after a success or the final failure. On
 * success the config is cached, the server-to-device time gap is stored, defaults are filled in
 * and the config is saved.
 */
package com.alnedex.hmreader.app.biz.config.sysconfig;

import com.iflytek.lab.callback.ActionCallback;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.alnedex.hmreader.app.biz.config.AppConfigHelper;
import com.alnedex.hmreader.app.biz.config.callback.ConfigView;
import com.alnedex.hmreader.app.biz.config.cache.ConfigCache;
import com.alnedex.hmreader.app.biz.config.remote.ConfigRepository;
import com.alnedex.hmreader.app.biz.config.domain.ConfigInfo;

/**
 * 系统配置加载
 */

public class SysConfigLoader {

    /**
     * May be null; every callback checks it before use.
     */
    private ConfigView listener;
    private ConfigRepository repository;
    /**
     * Set by a success or by the last failure and cleared in onFinish, so the onFinish of a failed
     * attempt that will be retried does not report a finish.
     */
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * Counts the re-sends made by onFailure; loadConfig does not reset it.
     */
    private int retryCount;

    public SysConfigLoader(ConfigView listener) {
        this.listener = listener;
        this.repository = new ConfigRepository();
    }

    public SysConfigLoader() {
        this(null);
    }

    public void loadConfig() {
        ConfigInfo localConfig = ConfigCache.getConfig();
        if (localConfig != null) {
            Logging.d("sysconfig", "从缓存中读取sysconfig数据");
            if (listener != null) {
                listener.onLoadStart();
                // The cache path still sends the full start, success and finish sequence, passing
                // the current retry count.
                listener.onLoadSuccess(localConfig, retryCount);
                listener.onLoadFinish();
            }
        } else {
            ActionCallback<ConfigInfo> callback = new ActionCallback<ConfigInfo>() {

                @Override
                public void onStart() {
                    if (!loading) {
                        if (listener != null) {
                            listener.onLoadStart();
                        }
                        loading = true;
                    }
                }

                @Override
                public void onResponse(ConfigInfo response) {
                    handleConfig(response);
                }

                public void handleConfig(ConfigInfo info) {
                    ConfigCache.setConfig(info);
                    loaded = true;
                    long localTime = System.currentTimeMillis();
                    PreferenceUtils.getInstance().putLong("time_millis_gap", info.getTime() - localTime);
                    ConfigInfo.setDefaultChapterScope(info);
                    AppConfigHelper.saveConfig(info);
                    if (listener != null) {
                        listener.onLoadSuccess(info, retryCount);
                    }
                }

                @Override
                public void onFailure(IflyException error) {
                    // 失败后最多重试 5 次
                    if (retryCount < 5) {
                        // Re-sends with this same callback; for example, at retryCount 4 one more
                        // request goes out and the count becomes 5, so the next failure reports
                        // the error.
                        repository.requestConfig(this);
                        retryCount++;
                    } else {
                        loaded = true;
                        if (listener != null) {
                            listener.onLoadError(error, retryCount);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // False after a failure that was retried, so only the attempt that ends the
                    // load resets both flags and reports the finish.
                    if (loaded) {
                        loaded = false;
                        loading = false;
                        if (listener != null) {
                            listener.onLoadFinish();
                        }
                    }
                }

            };
            repository.requestConfig(callback);
        }
    }

}
