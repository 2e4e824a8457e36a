/*
 * Groups a report's total weight and total amount strings with the list of purchase orders behind
 * them.
 */
package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Report detail: the orders of the period and their totals.
 */
public class ReportPage {
    /**
     * The totals are stored as given, not summed from orderList, so they stay unchanged if the
     * list is altered.
     */
    private String totalWeight;
    private String totalAmount;
    /**
     * The list reference is shared with callers, not copied.
     */
    private List<PurchaseOrder> orderList;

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

    public List<PurchaseOrder> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<PurchaseOrder> orderList) {
        this.orderList = orderList;
    }
}
