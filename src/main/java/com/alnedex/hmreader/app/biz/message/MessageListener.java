package com.alnedex.hmreader.app.biz.message;

import com.alnedex.hmreader.app.biz.message.domain.MessageEnvelope;

/**
 * Callback for changes to the message center's contents.
 */
public interface MessageListener {
    /**
     * Method invoked when a message has been added in messageCenter
     *
     * @param messageEnvelope the message
     */
    void onMessageAdded(MessageEnvelope messageEnvelope);


    /**
     * Method invoked when a message has been removed from messageCenter.
     *
     * @param messageEnvelope the removed message
     */
    void onMessageRemoved(MessageEnvelope messageEnvelope);
}
