/*
 * Wraps a single token string, as delivered to TokenCallback.onTokenReceived.
 */
package com.alnedex.hmreader.app.biz.keepvoice.domain;

import android.support.annotation.Keep;

@Keep
public class Token {

    public String token;
}
