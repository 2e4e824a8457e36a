/*
 * Carries a merchant name, a creation date and an approval log as three strings with plain
 * accessors.
 */
package com.prilaren.recycle.bean;

/**
 * Payload of an authentication result message (scenes 51 to 54).
 */
public class SystemMessage {
    private String merchantName;
    private String createDate;
    /**
     * Free text kept unchanged; it may be null or empty, and this class does not split or parse
     * it.
     */
    private String approveLog;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getApproveLog() {
        return approveLog;
    }

    public void setApproveLog(String approveLog) {
        this.approveLog = approveLog;
    }
}
