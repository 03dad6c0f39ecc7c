package com.iflytek.statssdk.upload;

/** The outcome of a stats request: success, the uid and phone number the server sent, its data and time. */
public class UploadResult {

    private final boolean success;
    private final String uid;
    private final String phoneNo;
    /**
     * data and serverTime stay null until their setters are called.
     */
    private Object data;
    private String serverTime;

    /**
     * Only success, uid and phoneNo are fixed here. Data and server time come through setters.
     */
    public UploadResult(boolean success, String uid, String phoneNo) {
        this.success = success;
        this.uid = uid;
        this.phoneNo = phoneNo;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** The parameters of the active request's answer. */
    public Object getParamConfs() {
        return data;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    /** The server time of the answer, sent back with the next active request. */
    public String getConfigTime() {
        return serverTime;
    }
}
