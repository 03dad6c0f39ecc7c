/*
 * Holds the base addresses for the API and test servers, plus H5 page templates. Their indexed
 * placeholders {0}, {1} and {2} fill the appId, platform and callback query parameters.
 */
package com.iflytek.voiceplatform.base.constants;

public class UrlConstants {

    public static final String OSS_TEST_BASE_URL = "http://test-server.example/ossph5";

    /**
     * OpenAPI基础地址
     */
    public static final String OPEN_API_BASE_URL = "https://open-api.example/api";

    public static final String TRAIN_H5_URL_TEMPLATE = "http://web.example/reader-trainh5-v3/#/?appId={0}&platform={1}&callback={2}";
    public static final String OSS_READER_URL_TEMPLATE = "http://test-server.example/kting/heka/ls-reader/#/?appId={0}&platform={1}&callback={2}";

}
