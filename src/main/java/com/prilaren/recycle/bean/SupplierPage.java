package com.prilaren.recycle.bean;

import java.util.List;

/**
 * One page of supplier records; paging fields come from BasePageBean.
 */
public class SupplierPage extends BasePageBean {
    private List<Supplier> records;

    public List<Supplier> getRecords() {
        return records;
    }

    public void setRecords(List<Supplier> records) {
        this.records = records;
    }
}
