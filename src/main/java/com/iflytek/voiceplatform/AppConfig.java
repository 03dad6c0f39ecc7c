/*
 * Process-wide static holder for the context, app id and secret key that VoicePlatform.initialize
 * fills and request code such as FileUploadRequest reads; each getter returns null until its
 * setter has run, and the throwing constructor blocks instantiation.
 */
package com.iflytek.voiceplatform;

import android.content.Context;

public class AppConfig {

    private static String secretKey;

    private static String appId;

    private static Context context;

    private AppConfig() {
        throw new RuntimeException("SHOULD not initialize");
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppConfig.context = context;
    }

    public static void setAppId(String appId) {
        AppConfig.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setSecretKey(String secretKey) {
        AppConfig.secretKey = secretKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }
}
