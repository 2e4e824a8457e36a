/*
 * Holds one page of PurchaseOrder records beside a PurchaseCondition, both on top of BasePageBean;
 * nothing checks that the records match the condition.
 */
package com.prilaren.recycle.bean;

import java.util.List;

public class PurchaseOrderPage extends BasePageBean {
    private PurchaseCondition condition;
    private List<PurchaseOrder> records;

    public PurchaseCondition getCondition() {
        return condition;
    }

    public void setCondition(PurchaseCondition condition) {
        this.condition = condition;
    }

    public List<PurchaseOrder> getRecords() {
        return records;
    }

    public void setRecords(List<PurchaseOrder> records) {
        this.records = records;
    }
}
