package com.iflytek.statssdk.upload;

/** How a kind of upload is sent: statistics go with the time of the last upload recorded. */
public class StatsUploadStrategy {

    /** Sent to the class-log address (the primary upload server). */
    boolean isClassLog() {
        return false;
    }

    /**
     * True here, so a successful statistics upload moves the last-upload time.
     */
    boolean recordUploadTime() {
        return true;
    }
}
