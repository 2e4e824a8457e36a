package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Holds one page of SupplierRank records beside a PurchaseCondition, both independent fields on
 * top of BasePageBean; nothing checks that they agree.
 */
public class SupplierRankList extends BasePageBean{
    private PurchaseCondition condition;
    private List<SupplierRank> records;

    public PurchaseCondition getCondition() {
        return condition;
    }

    public void setCondition(PurchaseCondition condition) {
        this.condition = condition;
    }

    public List<SupplierRank> getRecords() {
        return records;
    }

    public void setRecords(List<SupplierRank> records) {
        this.records = records;
    }
}
