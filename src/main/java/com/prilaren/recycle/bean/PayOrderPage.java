package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Holds one page of PayOrder records on top of the state inherited from BasePageBean.
 */
public class PayOrderPage extends BasePageBean {
    private List<PayOrder> records;

    public List<PayOrder> getRecords() {
        return records;
    }

    public void setRecords(List<PayOrder> records) {
        this.records = records;
    }
}
