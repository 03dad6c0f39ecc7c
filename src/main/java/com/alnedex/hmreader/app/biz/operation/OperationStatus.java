/*
 * Extends OperationInfo with a stop-today flag that MonitorUploadManager uses to postpone uploads
 * until the next midnight.
 */
package com.alnedex.hmreader.app.biz.operation;

public class OperationStatus extends OperationInfo {

    private boolean stopToday;

    public boolean isStopToday() {
        return stopToday;
    }

    public void setStopToday(boolean stopToday) {
        this.stopToday = stopToday;
    }
}
