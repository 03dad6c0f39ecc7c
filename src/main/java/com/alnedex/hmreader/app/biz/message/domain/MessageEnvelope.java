/*
 * Wraps a parsed Message together with the raw object it came from, and orders envelopes by their
 * Message's own compareTo.
 */
package com.alnedex.hmreader.app.biz.message.domain;

import android.support.annotation.NonNull;

import com.alnedex.hmreader.app.bean.Message;

public class MessageEnvelope implements Comparable {

    public Message message;

    public Object rawMessage;

    @Override
    public int compareTo(@NonNull Object o) {
        // Passing anything other than a MessageEnvelope fails with ClassCastException.
        return this.compareMessage((MessageEnvelope) o);
    }

    public int compareMessage(@NonNull MessageEnvelope messageEnvelope) {
        return message.compareTo(messageEnvelope.message);
    }
}
