package com.prilaren.recycle.bean;

/**
 * EventBus event; eventId tells the subscribers what changed.
 */
public class MessageEvent {
    private int eventId;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
}
