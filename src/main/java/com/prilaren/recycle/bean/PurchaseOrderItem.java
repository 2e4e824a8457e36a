/*
 * Serializable holder for one line of a purchase order: name, category, three weights, unit price,
 * amount and remark, each a string with a plain getter and setter.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * One cargo of a multi-category purchase order; amounts in fen, weights in grams.
 */
public class PurchaseOrderItem implements Serializable {
    /**
     * A string rather than a number, and null until set.
     */
    private String id;
    private String cargoName;
    private String categoryType;
    /**
     * Gross, tare and net weight are set independently; netWeight is not recomputed as grossWeight
     * minus tareWeight, so values such as 1200 and 200 need not come with 1000 here.
     */
    private String grossWeight;
    private String tareWeight;
    private String netWeight;
    private String unitPrice;
    /**
     * Likewise stored as given rather than derived from unitPrice times netWeight.
     */
    private String amount;
    /**
     * Free text; null is allowed.
     */
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(String grossWeight) {
        this.grossWeight = grossWeight;
    }

    public String getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(String tareWeight) {
        this.tareWeight = tareWeight;
    }

    public String getNetWeight() {
        return netWeight;
    }

    public void setNetWeight(String netWeight) {
        this.netWeight = netWeight;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
