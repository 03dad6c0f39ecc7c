package com.iflytek.mobileapm.agent.harvest.error;

/**
 * Failure codes for HTTP requests; all are negative, so none can equal a positive HTTP status
 * value.
 */
public interface ErrorCodes {
    int GENERIC_ERROR = -1;
    int TIMEOUT = -1000;
    int CONNECT_TIMEOUT = -1001;
    int CONNECT_FAILED = -1004;
    int DNS_FAILED = -1006;
    int SSL_FAILED = -1011;
    int BAD_RESPONSE = -1100;
    int SERVER_ERROR = -1200;
}
