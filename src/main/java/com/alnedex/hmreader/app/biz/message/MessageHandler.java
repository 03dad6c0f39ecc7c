/*
 * Routes one MessageEnvelope, given a context and an integer code for the source of the message.
 */
package com.alnedex.hmreader.app.biz.message;

import android.content.Context;

import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

public interface MessageHandler {
    void dispatch(Context context, MessageEnvelope messageEnvelope, int messageSource);
}
