/*
 * Holds the fields of one order or money notice as strings, each read and written through a
 * matching getter and setter with no conversion.
 */
package com.prilaren.recycle.bean;

/**
 * Payload of an order or money message; amounts in fen, weights in grams.
 */
public class OrderMessage {
    private String orderNo;
    /**
     * Money stays a string, so no rounding or overflow happens here; code that converts it must
     * handle null and non-numeric text.
     */
    private String tradeMoney;
    /**
     * Stored whole as given; this class does no masking.
     */
    private String bankCardNo;
    private String merchantName;
    /**
     * Also a string; turning it into a number, and handling null, is left to the reader.
     */
    private String netWeight;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getNetWeight() {
        return netWeight;
    }

    public void setNetWeight(String netWeight) {
        this.netWeight = netWeight;
    }
}
