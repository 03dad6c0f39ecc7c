/*
 * Receives the result of one token request: either a Token or an error code and message.
 */
package com.alnedex.hmreader.app.biz.keepvoice.view;

import com.alnedex.hmreader.app.biz.keepvoice.domain.Token;

public interface TokenCallback {

    void onTokenReceived(Token token);

    void onTokenFailed(String errorCode, String errorMsg);
}
