/*
 * Carries one history entry of an order as four strings, filled and read through plain getters and
 * setters with no checks or conversion.
 */
package com.prilaren.recycle.bean;

/**
 * One step in an order's history; extParam may hold a JSON BussinessExtparam.
 */
public class OrderBusiness {
    private String merchantUserName;
    private String operationProcess;
    /**
     * Kept as raw text; this class neither parses nor validates it, so null or malformed content
     * is stored as given.
     */
    private String extParam;
    /**
     * A string, not a date type; its format is whatever the source supplied.
     */
    private String createDate;

    public String getMerchantUserName() {
        return merchantUserName;
    }

    public void setMerchantUserName(String merchantUserName) {
        this.merchantUserName = merchantUserName;
    }

    public String getOperationProcess() {
        return operationProcess;
    }

    public void setOperationProcess(String operationProcess) {
        this.operationProcess = operationProcess;
    }

    public String getExtParam() {
        return extParam;
    }

    public void setExtParam(String extParam) {
        this.extParam = extParam;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
