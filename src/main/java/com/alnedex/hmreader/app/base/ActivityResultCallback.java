package com.alnedex.hmreader.app.base;

import android.content.Intent;

/**
 * Receives the result of a screen started for a result, as a ResultHandler does.
 */
public abstract class ActivityResultCallback implements ResultHandler {

    public abstract void onResult(int resultCode, Intent data);

    @Override
    public void handleResult(int resultCode, Intent data) {
        onResult(resultCode, data);
    }
}
