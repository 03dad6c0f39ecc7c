/*
 * Holds the outcome of a server operation: a success flag, a description and a status code field,
 * all printed by toString. UpMonitorAdapter fills the flag and description from a parsed response.
 */
package com.alnedex.hmreader.app.biz.operation;

/**
 * 行为监控信息
 */

public class OperationInfo {

    private String statusCode;
    private String desc;
    private boolean successful;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    @Override
    public String toString() {
        return "OperationInfo{" +
                "mStatusCode='" + statusCode + '\'' +
                ", mDesc='" + desc + '\'' +
                ", mSuccessful=" + successful +
                '}';
    }
}
