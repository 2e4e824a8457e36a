/*
 * Describes one tax rate together with the demand and supplier ids it carries; rate, deduction
 * mode and priority are strings that callers parse or compare.
 */
package com.prilaren.recycle.bean;

public class RateBean {
    private String demandId;
    private String supplierId;
    private String taxName;
    private String deductMode;//扣款方式  0：从金额里扣除  1：在总金额上扣税
    /**
     * Kept as text, so callers parse it before applying it; the class checks neither its range nor
     * its format.
     */
    private String taxRate;
    /**
     * Priority codes are strings, so ordering by them means parsing; plain string comparison works
     * only while every code is one digit, since "10" sorts before "2".
     */
    private String priorityLevel;//优先级   1：需求  2：卖方 3：全局
    private String desc;//备注介绍

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public String getDeductMode() {
        return deductMode;
    }

    public void setDeductMode(String deductMode) {
        this.deductMode = deductMode;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(String priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
