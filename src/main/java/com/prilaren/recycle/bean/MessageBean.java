/*
 * Serializable message record; message is JSON text whose shape is picked by sceneId, for example
 * "61" goes with InvoiceMessage and "90" to "92" with EmployeeMessage. sceneId is a String, so
 * compare with equals rather than numerically.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * A message to the user; message holds a JSON payload whose shape depends on sceneId.
 */
public class MessageBean implements Serializable {
    private String messageId;
    private String title;
    /**
     * Raw JSON text; parse it into the class that matches sceneId, and expect parsing to fail if
     * the two do not agree.
     */
    private String message;
    private String messageTime;
    private String messageState;
    /**
     * A String such as "61"; compare with equals.
     */
    private String sceneId;
    private String sceneValue;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public String getMessageState() {
        return messageState;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneValue() {
        return sceneValue;
    }

    public void setSceneValue(String sceneValue) {
        this.sceneValue = sceneValue;
    }
}
