package com.prilaren.recycle.bean;

import java.util.List;

/**
 * Holds one page of TallyBean records on top of the inherited BasePageBean state.
 */
public class TallyPage extends BasePageBean {
    private List<TallyBean> records;

    public List<TallyBean> getRecords() {
        return records;
    }

    public void setRecords(List<TallyBean> records) {
        this.records = records;
    }
}
