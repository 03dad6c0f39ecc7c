package com.alnedex.hmreader.backend;

import com.alnedex.hmreader.app.biz.common.HMApp;
import com.iflytek.statssdk.config.LogConfiguration;
import com.iflytek.voiceplatform.base.config.ServerConfig;

import backend.BackendServer;

/**
 * HMApp with the debug preference "select_server" (the file DebugSharedPreference reads) and the
 * stats servers pointing at the backend stand-in before the app starts, so that nothing it does at
 * start reaches the fixed addresses that the code names.
 */
public class BackendTestApp extends HMApp {

    @Override
    public void onCreate() {
        // commit() rather than apply() writes the file synchronously, so the value is on disk
        // before HMApp's start reads it.
        getSharedPreferences(getPackageName() + ".module.debug", MODE_PRIVATE).edit()
                .putString("select_server", BackendServer.start()).commit();
        // the stats SDK's own setting of its servers (crash reports go that way too)
        LogConfiguration stats = new LogConfiguration();
        stats.setServerUrl(BackendServer.start() + "stats");
        stats.setTestServerUrl(BackendServer.start() + "stats");
        // the voice platform SDK's server: its training page and the recorded sentences' uploads
        ServerConfig.setApiUrl(BackendServer.start() + "voiceplatform");
        // super.onCreate() runs last because HMApp's own start reads the debug preference and the
        // servers, so all of them must be set before it.
        super.onCreate();
    }
}
