/*
 * Serializable, so a whole record can be stored with saveObject or passed in an Intent. It groups
 * merchant identity, contact data, an address split into parts, categories and two image fields,
 * each kept next to a url field. Adding or removing fields changes the serialized form, so objects
 * stored earlier may no longer read back.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * Business authentication data of a merchant, with file ids and their urls.
 */
public class BusinessAuthBean implements Serializable {
    private String merchantName;
    private String merchantType;
    private String contact;
    private String contactNumber;
    /**
     * Address is kept in four parts (province, city, area, detailAddress); nothing in this class
     * joins them into one line.
     */
    private String province;
    private String city;
    private String area;
    private String detailAddress;
    /**
     * Stored as text with no format check here.
     */
    private String number;
    private String recycleCategory;
    private String businessScope;
    /**
     * The license is held twice: this field keeps the file id, and businessLicenseUrl keeps the
     * address used to show the image; updating one does not change the other.
     */
    private String businessLicense;
    private String businessLicenseUrl;
    /**
     * Same pairing as the license: the file id here, the displayable address in shopPhotoUrl.
     */
    private String shopPhoto;
    private String shopPhotoUrl;
    /**
     * lat and lng are primitives that default to 0.0 when unset, so a record with no position
     * reads as 0,0 rather than null.
     */
    private double lat;
    private double lng;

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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRecycleCategory() {
        return recycleCategory;
    }

    public void setRecycleCategory(String recycleCategory) {
        this.recycleCategory = recycleCategory;
    }

    public String getBusinessScope() {
        return businessScope;
    }

    public void setBusinessScope(String businessScope) {
        this.businessScope = businessScope;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public String getBusinessLicenseUrl() {
        return businessLicenseUrl;
    }

    public void setBusinessLicenseUrl(String businessLicenseUrl) {
        this.businessLicenseUrl = businessLicenseUrl;
    }

    public String getShopPhoto() {
        return shopPhoto;
    }

    public void setShopPhoto(String shopPhoto) {
        this.shopPhoto = shopPhoto;
    }

    public String getShopPhotoUrl() {
        return shopPhotoUrl;
    }

    public void setShopPhotoUrl(String shopPhotoUrl) {
        this.shopPhotoUrl = shopPhotoUrl;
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
