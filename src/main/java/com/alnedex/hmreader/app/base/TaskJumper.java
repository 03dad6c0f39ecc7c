/*
 * Single-method contract for starting a task with a request code and Intent, plus a ResultHandler
 * for its outcome.
 */
package com.alnedex.hmreader.app.base;

import android.content.Intent;

public interface TaskJumper {
    void jumpForTask(int requestCode, Intent data, ResultHandler handler);
}
