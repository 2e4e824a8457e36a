/*
 * Holds one ranking row: a name, two image strings, and weight, amount and average price as
 * strings, all with plain accessors.
 */
package com.prilaren.recycle.bean;

/**
 * One supplier's totals in the ranking report.
 */
public class SupplierRank {
    private String merchantName;
    /**
     * The same two image fields as Supplier, held here as separate strings rather than through a
     * Supplier reference.
     */
    private String appImg;
    private String wxImg;
    /**
     * weight, amount and averagePrice are independent strings; averagePrice is not computed from
     * the other two, and this class defines no ordering between rows.
     */
    private String weight;
    private String amount;
    private String averagePrice;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getAppImg() {
        return appImg;
    }

    public void setAppImg(String appImg) {
        this.appImg = appImg;
    }

    public String getWxImg() {
        return wxImg;
    }

    public void setWxImg(String wxImg) {
        this.wxImg = wxImg;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }
}
