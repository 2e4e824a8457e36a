package com.prilaren.recycle.bean;

/**
 * Pairs a count, kept as a string, with a single MessageBean; the two are set separately and
 * nothing keeps them in step.
 */
public class MessageCountBean {
    private String count;
    private MessageBean msg;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public MessageBean getMsg() {
        return msg;
    }

    public void setMsg(MessageBean msg) {
        this.msg = msg;
    }
}
