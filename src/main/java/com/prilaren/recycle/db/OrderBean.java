/*
 * Serializable value object for one locally saved order draft. OrderDbUtil.queryOrderList fills it
 * field by field, and OrderDbUtil's toValues turns it into a row. Every value except id and the
 * purchase flag is kept as text, and nothing here checks or calculates them, so the net weight is
 * whatever the caller sets and is not derived from gross and tare.
 */
package com.prilaren.recycle.db;

import java.io.Serializable;

/**
 * An order kept on the device as a draft until it is submitted; id is the local row id.
 */
public class OrderBean implements Serializable {
    /**
     * Zero until OrderDbUtil.saveOrder sets it to the id that insert returns; updateOrder and
     * deleteOrder match rows on it.
     */
    private long id;
    private boolean isPurchase; // true for a purchase draft, false for a sales (self-weigh) draft
    /**
     * Supplier and demand each carry an id and a display name, stored in separate columns and
     * never checked against each other here.
     */
    private String supplierId;
    private String supplierName;
    private String demandId;
    private String demandName;
    private String equipment;
    private String goods;
    private String remark;
    private String rough; // gross weight
    private String tare; // tare weight
    private String weight; // net weight
    /**
     * Times of the gross and tare weighings, kept as given; unlike time, OrderDbUtil does not
     * restamp them.
     */
    private String roughTime;
    private String tareTime;
    private String discount; // discount points
    private String deduction; // weight deducted
    private String cost; // weighing fee
    private String price;
    /**
     * For two photos the text reads like a.jpg,b.jpg, so splitting on commas yields the two paths.
     */
    private String files; // photo paths, each followed by a comma
    /**
     * Overwritten with the current time by OrderDbUtil on every insert and update, so a value the
     * caller sets before saving is not kept.
     */
    private String time; // when the draft was last saved, yyyy-MM-dd HH:mm:ss

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Stored as 1 or 0 in the is_purchase column; any other stored number reads back as false.
     */
    public boolean isPurchase() {
        return isPurchase;
    }

    public void setIsPurchase(boolean isPurchase) {
        this.isPurchase = isPurchase;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getDemandName() {
        return demandName;
    }

    public void setDemandName(String demandName) {
        this.demandName = demandName;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRough() {
        return rough;
    }

    public void setRough(String rough) {
        this.rough = rough;
    }

    public String getTare() {
        return tare;
    }

    public void setTare(String tare) {
        this.tare = tare;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getRoughTime() {
        return roughTime;
    }

    public void setRoughTime(String roughTime) {
        this.roughTime = roughTime;
    }

    public String getTareTime() {
        return tareTime;
    }

    public void setTareTime(String tareTime) {
        this.tareTime = tareTime;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
