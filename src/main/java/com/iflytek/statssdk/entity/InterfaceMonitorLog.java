/*
 * A plain holder that callers fill field by field. toJson turns it into one JSON string, each
 * field under its name without the "m" prefix, and toString returns that same JSON.
 */
package com.iflytek.statssdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** The record of one request to the stats server: what was sent, its timings and how it ended. */
public class InterfaceMonitorLog {

    /**
     * What was sent: command, trace id, trigger, log count and request size, all as strings.
     */
    public String mCmd;
    public String mTraceId;
    public String mTrigger;
    public String mLogCnt;
    public String mRequestSize;
    /**
     * Network conditions and the addresses used, before and after any redirect.
     */
    public String mApn;
    public String mNetStrength;
    public String mOriginalUrl;
    public String mOriginalIp;
    public String mRedirectUrl;
    public String mRedirectIp;
    public String mContentType;
    /**
     * How the request ended: state, error code, type and details, plus the response size and body.
     */
    public String mState;
    public String mErrorCode;
    public String mErrorType;
    public String mErrorDetails;
    public String mResponseSize;
    public String mResponseData;
    /**
     * Timestamps of the request's phases; any left unset stay 0 and are written as 0.
     */
    public long mStartRequest;
    public long mDnsEndTime;
    public long mConnEndTime;
    public long mEndRequest;
    public long mStartResponse;
    public long mEndResponse;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so unset string fields are left out of the
            // output.
            json.put("cmd", mCmd);
            json.put("traceId", mTraceId);
            json.put("trigger", mTrigger);
            json.put("logCnt", mLogCnt);
            json.put("requestSize", mRequestSize);
            json.put("apn", mApn);
            json.put("netStrength", mNetStrength);
            json.put("originalUrl", mOriginalUrl);
            json.put("originalIp", mOriginalIp);
            json.put("redirectUrl", mRedirectUrl);
            json.put("redirectIp", mRedirectIp);
            json.put("contentType", mContentType);
            json.put("state", mState);
            json.put("errorCode", mErrorCode);
            json.put("errorType", mErrorType);
            json.put("errorDetails", mErrorDetails);
            json.put("responseSize", mResponseSize);
            json.put("responseData", mResponseData);
            json.put("startRequest", mStartRequest);
            json.put("dnsEndTime", mDnsEndTime);
            json.put("connEndTime", mConnEndTime);
            json.put("endRequest", mEndRequest);
            json.put("startResponse", mStartResponse);
            json.put("endResponse", mEndResponse);
        } catch (JSONException e) {
            // plain values only
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
