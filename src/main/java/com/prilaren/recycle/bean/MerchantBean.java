/*
 * One merchant as returned for the map: two id fields, name, type, contact number, address,
 * category, scope, a String collect flag and a position. lat and lng are primitive doubles and
 * read 0.0 when unset, so a missing position looks like 0,0. isCollect is a String and must be
 * compared with equals.
 */
package com.prilaren.recycle.bean;

/**
 * A merchant shown on the map, with its position and whether it is collected.
 */
public class MerchantBean {
    /**
     * id and merchantId are separate fields; use the one the receiving call expects, as nothing
     * here links them.
     */
    private String id;
    private String merchantId;
    private String merchantName;
    private String merchantType;
    private String contactNumber;
    private String address;
    private String categoryName;
    private String businessScope;
    /**
     * String flag; null when absent, so write "value".equals(getIsCollect()) to avoid a
     * NullPointerException.
     */
    private String isCollect;
    /**
     * Default 0.0 when unset, as is lng; check both before placing a marker.
     */
    private double lat;
    private double lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
