/*
 * Two public string fields, k and v, with no logic of their own.
 */
package com.alnedex.hmreader.app.httpbridge;

import android.support.annotation.Keep;

/**
 * 键值对
 *
 */
@Keep
public class KV {
    public String k, v;
}
