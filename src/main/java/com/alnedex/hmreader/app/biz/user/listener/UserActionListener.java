/*
 * Callback for a user action that reports progress as an int and notifies on cancel.
 */
package com.alnedex.hmreader.app.biz.user.listener;

public interface UserActionListener {

    void onProgress(int progress);

    void onCancel();
}
