package com.vs.base.event;

/**
 * A message posted on the {@link EventBus}: an int code that tells handlers what happened and an
 * optional payload.
 */
public class EventMessage {

    /**
     * What each code means is agreed between poster and handlers, e.g. 773 asks the browser to
     * share a screenshot.
     */
    private final int type;
    private final Object data;

    public EventMessage(int type) {
        // Messages without a payload carry null as data.
        this(type, null);
    }

    public EventMessage(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
