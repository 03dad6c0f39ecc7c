package com.iflytek.lab.framework.rx;

import android.content.Intent;

/**
 * The result that an activity started for a result gave back.
 */
public class RxActivityResult {
    public final int resultCode;
    /**
     * The Intent as given back; it may be null.
     */
    public final Intent data;

    public RxActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

}
