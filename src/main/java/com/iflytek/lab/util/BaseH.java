/*
 * Handler that holds its owner weakly; get() returns null once the owner has been collected.
 */
package com.iflytek.lab.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class BaseH<T> extends Handler {

    private final WeakReference<T> ref;

    protected BaseH(T t) {
        ref = new WeakReference<>(t);
    }

    protected T get() {
        return ref.get();
    }

}
