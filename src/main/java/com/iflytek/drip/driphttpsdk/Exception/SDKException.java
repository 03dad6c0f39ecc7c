/*
 * Carries every failure the SDK reports. A failure is either an HTTP status outside the success
 * range, together with the parsed response, or a categorized error such as a timeout or
 * cancellation, together with a message.
 */
package com.iflytek.drip.driphttpsdk.Exception;

import com.iflytek.drip.driphttpsdk.response.Response;

public class SDKException extends Exception {

    public enum ErrorType {CANCEL, TIMEOUT, SERVER, JSON, IO, FILE_NOT_FOUND, UPLOAD, MANUAL, UNKNOWN}

    public int statusCode;
    public String responseMessage = "";
    public String errorMessage = "";
    public ErrorType errorType = ErrorType.SERVER;
    public Response response = new Response();

    /**
     * Used for non-2xx statuses. errorType stays at its default SERVER, and errorMessage stays
     * empty.
     */
    public SDKException(int statusCode, String detailMessage, Response response) {
        super(detailMessage);
        this.statusCode = statusCode;
        this.responseMessage = detailMessage;
        this.response = response;
    }

    /**
     * Used for failures that are not HTTP statuses. statusCode stays 0, and response keeps the
     * blank default Response.
     */
    public SDKException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
        this.errorMessage = message;
    }
}
