package com.iflytek.voiceplatform.base.config;

public class ServerConfig {
    private static boolean testMode = false;

    public static String getApiUrl() {
        return testMode ?  "http://test-server.example/ossph5" : "https://api-server.example/api";
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static String getReaderUrl() {
        return testMode ?  "http://test-server.example/kting/heka/ls-reader/#/?appId={0}&platform={1}&callback={2}"
                : "http://web-server.example/reader-trainh5-v3/#/?appId={0}&platform={1}&callback={2}";
    }
}
