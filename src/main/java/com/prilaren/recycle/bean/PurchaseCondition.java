/*
 * Holds three summary strings, total weight, total amount and average price, which are set and
 * read unchanged.
 */
package com.prilaren.recycle.bean;

/**
 * Totals over the orders that matched a query; amounts in fen, weights in grams.
 */
public class PurchaseCondition {
    private String totalWeight;
    private String totalAmount;
    /**
     * Not computed from the two totals; whatever is set is returned, even if it does not equal
     * totalAmount divided by totalWeight.
     */
    private String averagePrice;

    public String getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(String totalWeight) {
        this.totalWeight = totalWeight;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }
}
