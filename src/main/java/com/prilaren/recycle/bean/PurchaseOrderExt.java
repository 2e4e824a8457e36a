/*
 * Describes one extra charge tied to an order number, as five strings with plain accessors.
 */
package com.prilaren.recycle.bean;

/**
 * A tax or fee on an order; extJson tells the side it concerns ("1" seller, "2" buyer), paramValue
 * in fen.
 */
public class PurchaseOrderExt {
    /**
     * Links the entry to its order by number only; no reference to an order object is held.
     */
    private String orderNo;
    private String extName;
    private String extValue;
    /**
     * Kept unparsed; reading the side out of it is left to callers, and null is stored as given.
     */
    private String extJson;
    /**
     * A string; converting it to a number, and handling null or non-numeric text, is up to the
     * reader.
     */
    private String paramValue;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getExtName() {
        return extName;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public String getExtValue() {
        return extValue;
    }

    public void setExtValue(String extValue) {
        this.extValue = extValue;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
