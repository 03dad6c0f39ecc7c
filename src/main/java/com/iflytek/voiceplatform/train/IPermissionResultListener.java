/*
 * Reports whether a permission request succeeded (onSuccess) or failed (onError).
 */
package com.iflytek.voiceplatform.train;

/**
 * 权限申请的结果。
 */
public interface IPermissionResultListener {
    void onSuccess();

    void onError();
}
