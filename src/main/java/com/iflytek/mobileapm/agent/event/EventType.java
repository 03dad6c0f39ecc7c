/*
 * Kinds of events the agent records; each event and metrics source reports one of them.
 */
package com.iflytek.mobileapm.agent.event;

public enum EventType {
    Network,
    HttpError,
    Method,
    Activity,
    Any,
    Machine,
    BlockRate
}
