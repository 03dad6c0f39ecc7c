/*
 * Receives one list holding the status recorded for each requested permission.
 */
package com.alnedex.hmreader.common.permission.interceptor;

import com.alnedex.hmreader.common.permission.model.PermissionResult;

import java.util.List;

public interface PermissionCallback {
    public void onResult(List<PermissionResult> results);
}
