package com.alnedex.hmreader.common.permission.model;

import java.util.List;

/**
 * The answer to one permission request, posted on the event bus; the request code tells the
 * waiting interceptor that it is its answer.
 */
public class PermissionRequestResult {
    /**
     * Lets the waiting interceptor match this answer to its own request and pass over others.
     */
    private final long requestCode;
    private final List<PermissionResult> permissions;

    public PermissionRequestResult(long requestCode, List<PermissionResult> permissions) {
        this.requestCode = requestCode;
        // The list is kept as passed, so the caller's later changes show through getPermissions.
        this.permissions = permissions;
    }

    public long getRequestCode() {
        return requestCode;
    }

    public List<PermissionResult> getPermissions() {
        return permissions;
    }
}
