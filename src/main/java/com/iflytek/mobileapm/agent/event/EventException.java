/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.iflytek.mobileapm.agent.event;

public final class EventException extends RuntimeException {
    public EventException(String message) {
        super(message);
    }
}
