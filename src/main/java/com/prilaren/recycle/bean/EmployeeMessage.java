/*
 * Four string fields read from a message's JSON payload; userInfoJson is itself JSON carried as
 * text, so reading it needs a second parse.
 */
package com.prilaren.recycle.bean;

/**
 * Payload of an employee binding message (scenes 90 to 92).
 */
public class EmployeeMessage {
    private String employeeName;
    private String userName;
    private String merchantName;
    /**
     * Holds nested JSON as a String; a malformed value fails only when it is parsed.
     */
    private String userInfoJson;

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getUserInfoJson() {
        return userInfoJson;
    }

    public void setUserInfoJson(String userInfoJson) {
        this.userInfoJson = userInfoJson;
    }
}
