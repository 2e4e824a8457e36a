package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Holds one page of MerchantBean records on top of whatever state BasePageBean carries.
 */
public class MerchantPage extends BasePageBean {
    private List<MerchantBean> records;

    public List<MerchantBean> getRecords() {
        return records;
    }

    public void setRecords(List<MerchantBean> records) {
        this.records = records;
    }
}
