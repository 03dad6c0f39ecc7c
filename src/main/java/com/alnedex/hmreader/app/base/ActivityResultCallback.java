package com.alnedex.hmreader.app.base;

import android.content.Intent;

/**
 * Receives the result of a screen started for a result, as a ResultHandler does. Callers take it
 * under either name, onResult or onActivityResult.
 */
public abstract class ActivityResultCallback implements ResultHandler {

    public void onResult(int resultCode, Intent data) {
    }

    public void onActivityResult(int resultCode, Intent data) {
    }

    @Override
    public void handleResult(int resultCode, Intent data) {
        // Both hooks always run, in this order. A subclass should override only one of them, or it
        // gets the result twice.
        onResult(resultCode, data);
        onActivityResult(resultCode, data);
    }
}
