/*
 * Supplies a fresh InputStream on demand, so a reader can reopen its source from the start.
 */
package com.iflytek.epub.io;

import android.support.annotation.Keep;

import java.io.InputStream;

@Keep
public interface InputStreamCreator {

    InputStream createInputStream();

}
