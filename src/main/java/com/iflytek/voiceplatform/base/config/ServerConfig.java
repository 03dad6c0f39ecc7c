package com.iflytek.voiceplatform.base.config;

public class ServerConfig {
    private static boolean testMode = false;
    private static String apiUrl;

    /**
     * An override set through setApiUrl takes precedence over test mode.
     */
    public static String getApiUrl() {
        if (apiUrl != null) {
            return apiUrl;
        }
        return testMode ?  "http://test-server.example/ossph5" : "https://api-server.example/api";
    }

    /**
     * Points the API and the training page at another server, such as one on this machine; null
     * restores the default.
     */
    public static void setApiUrl(String url) {
        apiUrl = url;
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    /**
     * An override URL ignores test mode and gets the reader path appended; the {0} to {2}
     * placeholders are left for the caller to fill.
     */
    public static String getReaderUrl() {
        if (apiUrl != null) {
            return apiUrl + "/reader-trainh5-v3/#/?appId={0}&platform={1}&callback={2}";
        }
        return testMode ?  "http://test-server.example/kting/heka/ls-reader/#/?appId={0}&platform={1}&callback={2}"
                : "http://web-server.example/reader-trainh5-v3/#/?appId={0}&platform={1}&callback={2}";
    }
}
