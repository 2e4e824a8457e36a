/*
 * Four string fields read from a mailing message; both times stay as the text received, so
 * ordering or formatting them needs parsing first.
 */
package com.prilaren.recycle.bean;

/**
 * Payload of an invoice mailing message (scene 61).
 */
public class InvoiceMessage {
    private String expressCompany;
    private String businessNo;
    private String createDate;
    private String expressTime;

    public String getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getExpressTime() {
        return expressTime;
    }

    public void setExpressTime(String expressTime) {
        this.expressTime = expressTime;
    }
}
