/*
 * Serializable record for one merchant, holding identity, contact details, location, images and
 * three flags, every field read and written through a plain getter and setter. The field types
 * matter to callers: id is an int, the coordinates are doubles, two flags are booleans, and all
 * the rest, isCollect included, are strings.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * A merchant as listed and detailed for trading: contact, location, and whether it is in the own
 * contacts.
 */
public class Supplier implements Serializable {
    /**
     * A primitive int, so an unset id reads as 0, not null; merchantId is a separate string
     * identifier.
     */
    private int id;
    private String merchantId;
    private String merchantName;
    private String nickName;
    private String merchantType;
    private String contact;
    private String contactNumber;
    private String address;
    private String area;
    private String businessScope;
    private String recycleCategory;
    /**
     * Two image strings kept side by side; neither is derived from the other.
     */
    private String appImg;
    private String wxImg;
    /**
     * A string flag, unlike the two boolean flags below; its values are not checked here, and an
     * unset value is null.
     */
    private String isCollect;
    /**
     * Primitive doubles default to 0.0, so a supplier with no coordinates set reads as latitude 0,
     * longitude 0 and cannot be told apart from that point.
     */
    private double lat;
    private double lng;
    /**
     * Primitive booleans default to false when unset; their getters use the isX form, which
     * JavaBeans-style mappers use to find the property.
     */
    private boolean addContact;
    private boolean affinity;

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
    }

    public String getRecycleCategory() {
        return recycleCategory;
    }

    public void setRecycleCategory(String recycleCategory) {
        this.recycleCategory = recycleCategory;
    }

    public String getAppImg() {
        return appImg;
    }

    public void setAppImg(String appImg) {
        this.appImg = appImg;
    }

    public String getWxImg() {
        return wxImg;
    }

    public void setWxImg(String wxImg) {
        this.wxImg = wxImg;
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

    public boolean isAddContact() {
        return addContact;
    }

    public void setAddContact(boolean addContact) {
        this.addContact = addContact;
    }

    public boolean isAffinity() {
        return affinity;
    }

    public void setAffinity(boolean affinity) {
        this.affinity = affinity;
    }
}
