package com.iflytek.statssdk.upload;

/** The app's most important logs: to the class-log address. */
public class AppUploadStrategy extends StatsUploadStrategy {

    @Override
    boolean isClassLog() {
        return true;
    }

    /**
     * Its uploads leave payload.recordUploadTime false.
     */
    @Override
    boolean recordUploadTime() {
        return false;
    }
}
