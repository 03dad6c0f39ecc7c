/*
 * Callback type taken by TaskJumper.jumpForTask, receiving a result code and result Intent.
 */
package com.alnedex.hmreader.app.base;

import android.content.Intent;

public interface ResultHandler{
    void handleResult(int resultCode, Intent data);
}
