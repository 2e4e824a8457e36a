package com.prilaren.recycle.bean;

/**
 * Extra data of an order history step.
 */
public class BussinessExtparam {
    private String reasons;

    public String getReasons() {
        return reasons;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }
}
