package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Holds one page of WalletOrder records on top of whatever state BasePageBean carries.
 */
public class WalletOrderPage extends BasePageBean {
    private List<WalletOrder> records;

    public List<WalletOrder> getRecords() {
        return records;
    }

    public void setRecords(List<WalletOrder> records) {
        this.records = records;
    }
}
