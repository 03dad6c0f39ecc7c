package com.iflytek.drip.filetransfersdk.download.interfaces;

import com.iflytek.drip.filetransfersdk.download.CommonObserverInfo;

/** Told of the tasks of a manager: added, removed, its status changed and its progress. */
public interface OnTaskListener<Common_ObserverInfo extends CommonObserverInfo> {

    void onAdded(Common_ObserverInfo info);

    void onRemoved(Common_ObserverInfo info);

    void onStatusChanged(Common_ObserverInfo info);

    /**
     * Told as a task's transfer moves on, separately from its status changes.
     */
    void onProgress(Common_ObserverInfo info);
}
