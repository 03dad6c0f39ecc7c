/*
 * Contract that MessageLifecycleCallback checks on each resume for a pending clipboard prompt.
 */
package com.alnedex.hmreader.app.biz.message.view;

import android.app.Activity;

public interface ClipboardView {

    void showClipboardNotification(Activity activity);

    boolean hasPendingClipboard();

    void clearPendingClipboard();

}
