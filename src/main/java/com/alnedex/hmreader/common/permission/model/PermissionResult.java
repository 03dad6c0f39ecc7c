/*
 * One permission's name and status as a mutable bean filled in by setters. Both fields stay null
 * until they are set, and toString prints them for logs.
 */
package com.alnedex.hmreader.common.permission.model;

/**
 * The status of one permission, named by its action ("android.permission.CAMERA").
 */
public class PermissionResult {
    private String action;
    private PermissionStatus status;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public PermissionStatus getStatus() {
        return status;
    }

    public void setStatus(PermissionStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "PermissionResult{action='" + action + "', status=" + status + "}";
    }
}
