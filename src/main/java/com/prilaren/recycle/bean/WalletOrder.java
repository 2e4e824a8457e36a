/*
 * Describes one wallet record: order number, business type and name, creation and arrival times,
 * money fields, bank details, two status strings, the two party names, and a list of attached
 * extra charges. Every scalar is a String with a plain getter and setter, so dates, statuses and
 * amounts pass through without parsing or checks.
 */
package com.prilaren.recycle.bean;

import java.util.List;

/**
 * A wallet transaction: recharge, withdrawal or payment; amounts in fen.
 */
public class WalletOrder {
    private String orderNo;
    /**
     * businessType and businessName are set separately and are not kept in step; changing the type
     * does not update the name.
     */
    private String businessType;
    private String businessName;
    /**
     * Times are strings in whatever format was supplied; no order between creation and arrival is
     * enforced.
     */
    private String createDate;
    private String arrivalAccountTime;
    /**
     * tradeMoney, balance and payAmount are three independent strings, and none is computed from
     * another; for example, balance is not worked out here from a previous balance and tradeMoney.
     */
    private String tradeMoney;
    private String balance;
    private String payAmount;
    private String bankName;
    private String bankCardNo;
    /**
     * Two status strings with no checked values; either is null until set.
     */
    private String financeState;
    private String expenditureStatus;
    private String gatheringName;
    private String paymentName;
    /**
     * The list reference is stored and returned as is and shared with callers; each
     * PurchaseOrderExt carries its own orderNo, which this class never compares with its own
     * orderNo.
     */
    private List<PurchaseOrderExt> orderDetailEntities;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getArrivalAccountTime() {
        return arrivalAccountTime;
    }

    public void setArrivalAccountTime(String arrivalAccountTime) {
        this.arrivalAccountTime = arrivalAccountTime;
    }

    public String getTradeMoney() {
        return tradeMoney;
    }

    public void setTradeMoney(String tradeMoney) {
        this.tradeMoney = tradeMoney;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getFinanceState() {
        return financeState;
    }

    public void setFinanceState(String financeState) {
        this.financeState = financeState;
    }

    public String getExpenditureStatus() {
        return expenditureStatus;
    }

    public void setExpenditureStatus(String expenditureStatus) {
        this.expenditureStatus = expenditureStatus;
    }

    public String getGatheringName() {
        return gatheringName;
    }

    public void setGatheringName(String gatheringName) {
        this.gatheringName = gatheringName;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public List<PurchaseOrderExt> getOrderDetailEntities() {
        return orderDetailEntities;
    }

    public void setOrderDetailEntities(List<PurchaseOrderExt> orderDetailEntities) {
        this.orderDetailEntities = orderDetailEntities;
    }
}
