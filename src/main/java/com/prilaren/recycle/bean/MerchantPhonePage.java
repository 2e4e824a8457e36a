package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Holds one page of MerchantPhone records on top of whatever state BasePageBean carries.
 */
public class MerchantPhonePage extends BasePageBean {
    private List<MerchantPhone> records;

    public List<MerchantPhone> getRecords() {
        return records;
    }

    public void setRecords(List<MerchantPhone> records) {
        this.records = records;
    }
}
