/*
 * Holds purchase, sales and remaining quantities as strings; balance is stored as given, not
 * computed from the other two, so callers set it themselves.
 */
package com.prilaren.recycle.bean;

public class ReportBean {
    private String purchaseWeight; //采购总量
    private String salesWeight; //销售总量
    private String balance; // 剩余量

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPurchaseWeight() {
        return purchaseWeight;
    }

    public void setPurchaseWeight(String purchaseWeight) {
        this.purchaseWeight = purchaseWeight;
    }

    public String getSalesWeight() {
        return salesWeight;
    }

    public void setSalesWeight(String salesWeight) {
        this.salesWeight = salesWeight;
    }
}
