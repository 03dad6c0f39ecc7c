/*
 * hasRecordPerssion answers synchronously, while requestRecordPermission reports its outcome later
 * through the listener.
 */
package com.iflytek.voiceplatform.train;

/**
 * 宿主提供的能力：录音权限的检查与申请。
 */
public interface IVoiceTrainAbility {
    boolean hasRecordPerssion();

    void requestRecordPermission(IPermissionResultListener listener);
}
