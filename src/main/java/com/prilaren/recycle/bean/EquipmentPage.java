package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Pairs the state inherited from BasePageBean with a typed list of EquipmentBean records.
 */
public class EquipmentPage extends BasePageBean {
    private List<EquipmentBean> records;

    public List<EquipmentBean> getRecords() {
        return records;
    }

    public void setRecords(List<EquipmentBean> records) {
        this.records = records;
    }
}
