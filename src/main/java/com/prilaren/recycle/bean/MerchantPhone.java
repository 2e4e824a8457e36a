/*
 * One contact checked against merchants; id is an int that reads 0 when absent, and status is a
 * String code compared by equals.
 */
package com.prilaren.recycle.bean;

/**
 * A phone contact matched against merchants; status tells whether it can be added.
 */
public class MerchantPhone {
    private int id;
    private String userName;
    private String phone;
    private String merchantName;
    /**
     * Compare with equals; a null status matches no code.
     */
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
