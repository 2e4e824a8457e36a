/*
 * Holds one page of EmployeeBean records on top of whatever state BasePageBean carries.
 */
package com.prilaren.recycle.bean;

import java.util.List;

public class EmployeePage extends BasePageBean{
    private List<EmployeeBean> records;

    public List<EmployeeBean> getRecords() {
        return records;
    }

    public void setRecords(List<EmployeeBean> records) {
        this.records = records;
    }
}
