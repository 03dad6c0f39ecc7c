/*
 * String constants grouped in an interface so any class can refer to them. Code using them depends
 * on the exact string values, so changing a value changes every place that reads or writes that
 * key.
 */
package com.iflytek.mobileapm.agent.keys;

public interface StorageKeys {
    String HTTP_TRANSACTIONS = "httptrans";
    String HTTP_ERRORS = "httperrors";
    String STORAGE_HTTP_TRANSACTION = "storage_http_transaction";
    String STORAGE_HTTP_ERROR = "storage_http_error";

    String KEY_COST_TIME = "kbheb";
    String KEY_URL = "u";
    String KEY_STATUS_CODE = "sc";
    String KEY_COUNT = "c";
    String KEY_BODY = "b";
    String KEY_START_TIME = "st";
    String KEY_APP_DATA = "ad";
    String KEY_CPU = "cp";
    String CARRIER = "carrier";
    String KEY_TIME = "t";
    String KEY_TOTAL_TIME = "tt";
    String KEY_ERROR_COUNT = "ec";
    String KEY_BLOCK_STACK = "bs";
    String KEY_BLOCK_RATE = "br";
    String KEY_WORK_TIME = "wt";
    String KEY_HANDLER_MONITOR = "hm";
}
