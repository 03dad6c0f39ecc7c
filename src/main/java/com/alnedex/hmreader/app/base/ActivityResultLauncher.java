package com.alnedex.hmreader.app.base;

import android.content.Intent;

/**
 * Starts a screen and hands its result to the callback instead of to onActivityResult.
 */
public interface ActivityResultLauncher {

    /**
     * The callback is stored under requestCode, so use a code that no other pending start is
     * using.
     */
    void startForResult(int requestCode, Intent intent, ActivityResultCallback callback);
}
