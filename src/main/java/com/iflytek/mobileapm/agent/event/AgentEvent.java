package com.iflytek.mobileapm.agent.event;

/** An event the agent reports: its type, name, time and the thread it happened on. */
public abstract class AgentEvent {

    private final EventType type;
    private String name;
    private long timestamp;
    private String threadName;

    /**
     * The type is fixed here. Name and timestamp are set later by subclasses.
     */
    protected AgentEvent(EventType type) {
        this.type = type;
    }

    public final EventType getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    protected final void setName(String name) {
        this.name = name;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    protected final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final String getThreadName() {
        return threadName;
    }

    /** Notes the thread the event is created on. */
    public final void prepare() {
        threadName = Thread.currentThread().getName();
    }
}
