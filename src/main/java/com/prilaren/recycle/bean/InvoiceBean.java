/*
 * Invoice request together with the orders it covers. invoiceAmount is text in fen, so "12345"
 * means 123.45 yuan after dividing by 100; it has to be parsed before any arithmetic. Status,
 * title type and apply time are also held as unparsed strings.
 */
package com.prilaren.recycle.bean;

import java.util.ArrayList;

/**
 * An invoice request with the orders it covers; the amount is in fen.
 */
public class InvoiceBean {
    private String invoiceNo;
    private String invoiceTitle;
    private String invoiceTitleType;
    private String dutyNumber;
    private String invoiceContent;
    private String invoiceAddress;
    private String invoicePhone;
    /**
     * Parse before use; for example "500" fen is 5.00 yuan, and a null or non-numeric value makes
     * Integer.parseInt throw.
     */
    private String invoiceAmount;
    private String invoiceStatus;
    private String applyTime;
    /**
     * May be null when the request carries no orders; check before iterating.
     */
    private ArrayList<PurchaseOrder> orderVoList;

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceTitleType() {
        return invoiceTitleType;
    }

    public void setInvoiceTitleType(String invoiceTitleType) {
        this.invoiceTitleType = invoiceTitleType;
    }

    public String getDutyNumber() {
        return dutyNumber;
    }

    public void setDutyNumber(String dutyNumber) {
        this.dutyNumber = dutyNumber;
    }

    public String getInvoiceContent() {
        return invoiceContent;
    }

    public void setInvoiceContent(String invoiceContent) {
        this.invoiceContent = invoiceContent;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getInvoicePhone() {
        return invoicePhone;
    }

    public void setInvoicePhone(String invoicePhone) {
        this.invoicePhone = invoicePhone;
    }

    public String getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(String invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public ArrayList<PurchaseOrder> getOrderVoList() {
        return orderVoList;
    }

    public void setOrderVoList(ArrayList<PurchaseOrder> orderVoList) {
        this.orderVoList = orderVoList;
    }
}
