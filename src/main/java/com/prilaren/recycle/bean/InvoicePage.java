package com.prilaren.recycle.bean;

import java.util.List;

/**
 * One page of invoice records; paging fields come from BasePageBean.
 */
public class InvoicePage extends BasePageBean {
    private List<InvoiceBean> records;

    public List<InvoiceBean> getRecords() {
        return records;
    }

    public void setRecords(List<InvoiceBean> records) {
        this.records = records;
    }
}
