/*
 * Serializable snapshot of the signed-in user and that user's merchant: ids, session token, names,
 * phones, images, status flags, bank and identity details, counters and a settings string. Every
 * one of the twenty-four fields is a String with a plain getter and setter. Numeric and yes/no
 * values such as balance, messageCount or isMerchantAdmin therefore reach callers as text and must
 * be parsed there.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * The signed-in user, saved under the "userInfo" key; the merchant is the one the user works for.
 */
public class UserInfo implements Serializable {
    private String userId;
    /**
     * The token is a plain field with no transient modifier, so it is part of the serialized form
     * along with everything else.
     */
    private String token;
    private String merchantId;
    private String merchantName;
    private String userName;
    /**
     * phone and realPhone are two separate strings; this class does not derive one from the other.
     */
    private String phone;
    private String realPhone;
    private String appImg;
    private String img;
    /**
     * Two separate status strings; their allowed values are not checked here.
     */
    private String approveStatus;
    private String certificationStatus;
    /**
     * A yes/no held as text, so comparing it needs the exact string and must allow for null when
     * unset.
     */
    private String isMerchantAdmin;
    private String responsibilities;
    /**
     * Held as text; converting it to a number is left to callers, which must handle null.
     */
    private String balance;
    private String bankCardNo;
    private String bankOfDeposit;
    private String code;
    private String qrCode;
    /**
     * The identity number and both card image references are kept beside the other fields, with no
     * masking or separate storage.
     */
    private String identityNo;
    private String identityCardFront;
    private String identityCardReverse;
    /**
     * Counts are stored as strings and are not updated by this class when messages or invoices
     * change.
     */
    private String invoiceCount;
    private String messageCount;
    /**
     * An opaque settings string whose format is not interpreted here.
     */
    private String orderConfigureSet;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRealPhone() {
        return realPhone;
    }

    public void setRealPhone(String realPhone) {
        this.realPhone = realPhone;
    }

    public String getAppImg() {
        return appImg;
    }

    public void setAppImg(String appImg) {
        this.appImg = appImg;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(String approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getCertificationStatus() {
        return certificationStatus;
    }

    public void setCertificationStatus(String certificationStatus) {
        this.certificationStatus = certificationStatus;
    }

    public String getIsMerchantAdmin() {
        return isMerchantAdmin;
    }

    public void setIsMerchantAdmin(String isMerchantAdmin) {
        this.isMerchantAdmin = isMerchantAdmin;
    }

    public String getResponsibilities() {
        return responsibilities;
    }

    public void setResponsibilities(String responsibilities) {
        this.responsibilities = responsibilities;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankOfDeposit() {
        return bankOfDeposit;
    }

    public void setBankOfDeposit(String bankOfDeposit) {
        this.bankOfDeposit = bankOfDeposit;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getIdentityCardFront() {
        return identityCardFront;
    }

    public void setIdentityCardFront(String identityCardFront) {
        this.identityCardFront = identityCardFront;
    }

    public String getIdentityCardReverse() {
        return identityCardReverse;
    }

    public void setIdentityCardReverse(String identityCardReverse) {
        this.identityCardReverse = identityCardReverse;
    }

    public String getInvoiceCount() {
        return invoiceCount;
    }

    public void setInvoiceCount(String invoiceCount) {
        this.invoiceCount = invoiceCount;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public String getOrderConfigureSet() {
        return orderConfigureSet;
    }

    public void setOrderConfigureSet(String orderConfigureSet) {
        this.orderConfigureSet = orderConfigureSet;
    }
}
