package com.iflytek.statssdk.upload;

/** Marks the active-log controller's uploads; they go through RequestHelper.uploadActiveLog. */
public final class ActiveLogUploader {
}
