package com.alnedex.hmreader.common.permission.model;

/**
 * The state of one runtime permission: granted, denied (it may be asked again), or unrationale
 * (denied and the system will not ask again).
 */
public enum PermissionStatus {
    granted,
    denied,
    /**
     * Only getPermissionStatus called with an Activity context gives this value.
     */
    unrationale
}
