/*
 * Carries a merchant id and name as two plain strings; nothing links them, so callers must set
 * both together to keep them matching.
 */
package com.prilaren.recycle.bean;

public class EmployeeVerifyBean {
    private String newMerchantId;
    private String newMerchantName;

    public String getNewMerchantId() {
        return newMerchantId;
    }

    public void setNewMerchantId(String newMerchantId) {
        this.newMerchantId = newMerchantId;
    }

    public String getNewMerchantName() {
        return newMerchantName;
    }

    public void setNewMerchantName(String newMerchantName) {
        this.newMerchantName = newMerchantName;
    }
}
