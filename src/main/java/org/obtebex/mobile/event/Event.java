package org.obtebex.mobile.event;

/**
 * A basic unit of information representing a single occurrence or happening.
 * Events are posted and received by the EventDispatcher.
 *
 */
public class Event {

    private Object source;

    /**
     * Null until a subclass calls setSource; nothing in this class sets it.
     */
    public Object getSource() {
        return this.source;
    }

    protected void setSource(Object source) {
        this.source = source;
    }
}
