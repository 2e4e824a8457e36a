/*
 * Serializable holder for one bookkeeping entry: its id, type, cost category, amount, date,
 * operator, remark and an attached file, all strings with plain getters and setters.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * A bookkeeping record; the amount is in fen.
 */
public class TallyBean implements Serializable {
    private String id;
    /**
     * typeId and typeName travel together but are set separately; nothing here keeps the name in
     * step with the id.
     */
    private String typeId;
    private String typeName;
    /**
     * costCategory and categoryName are paired the same way and can likewise drift apart.
     */
    private String costCategory;
    private String categoryName;
    /**
     * A string, so any sign handling or unit conversion is done by callers; null means unset.
     */
    private String amount;
    private String date;
    /**
     * The accessors use the same opratorName spelling, so mapping by property name keys on that
     * exact spelling.
     */
    private String opratorName;
    private String remark;
    /**
     * fileId and fileServerPath refer to the attachment but are set independently; either may be
     * null.
     */
    private String fileId;
    private String fileServerPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCostCategory() {
        return costCategory;
    }

    public void setCostCategory(String costCategory) {
        this.costCategory = costCategory;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOpratorName() {
        return opratorName;
    }

    public void setOpratorName(String opratorName) {
        this.opratorName = opratorName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileServerPath() {
        return fileServerPath;
    }

    public void setFileServerPath(String fileServerPath) {
        this.fileServerPath = fileServerPath;
    }
}
