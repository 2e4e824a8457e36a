package com.prilaren.recycle.bean;

import java.util.List;

/**
 * One page of messages; paging fields come from BasePageBean.
 */
public class MessagePage extends BasePageBean {
    private List<MessageBean> records;

    public List<MessageBean> getRecords() {
        return records;
    }

    public void setRecords(List<MessageBean> records) {
        this.records = records;
    }
}
