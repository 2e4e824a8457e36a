package com.prilaren.recycle.bean;

/**
 * JSON that arrives by MQTT, wrapping the message it announces.
 */
public class PushMessage {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }
}
