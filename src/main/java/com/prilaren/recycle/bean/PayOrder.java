/*
 * Describes one payment: its number, status, date, amount, order count, and the list of purchase
 * orders it covers, each exposed through a plain getter and setter.
 */
package com.prilaren.recycle.bean;

import java.util.List;

/**
 * A payment covering several purchase orders; the amount is in fen.
 */
public class PayOrder {
    private String payNo;
    private String payStatus;
    private String payDate;
    private String payAmount;
    /**
     * A separate string, not derived from orderVOList, so the count and the list size can differ;
     * nothing here keeps them in step.
     */
    private String orderNum;
    /**
     * The list reference is stored and returned as is, so changes made through either side show in
     * the other; it is null until set.
     */
    private List<PurchaseOrder> orderVOList;

    public String getPayNo() {
        return payNo;
    }

    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public List<PurchaseOrder> getOrderVOList() {
        return orderVOList;
    }

    public void setOrderVOList(List<PurchaseOrder> orderVOList) {
        this.orderVOList = orderVOList;
    }
}
