/*
 * Serializable data holder for one employee, with identity and contact fields, a free-text
 * description and duties, a state and three fields about leaving, plus two image fields and a
 * creation date. Every field is a String, so dates and states arrive and stay as unparsed text. A
 * missing value stays null rather than empty.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * An employee of the merchant, with contact data, duties and leave details.
 */
public class EmployeeBean implements Serializable {
    /**
     * Kept as a String even if the values look numeric, so compare it with equals.
     */
    private String userId;
    private String userName;
    private String phone;
    private String gender;
    private String identityNo;
    private String email;
    private String address;
    private String desc;
    private String responsibilities;
    /**
     * State is a String code; compare with equals, not ==.
     */
    private String userState;
    /**
     * leaveOffice, leaveDate and leaveDesc are set independently; this class does not require them
     * to be filled together.
     */
    private String leaveOffice;
    private String leaveDate;
    private String leaveDesc;
    /**
     * appImg and wxImg are two separate image fields with no fallback between them.
     */
    private String appImg;
    private String wxImg;
    /**
     * Held as text exactly as received; any sorting by date must parse it first.
     */
    private String createDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResponsibilities() {
        return responsibilities;
    }

    public void setResponsibilities(String responsibilities) {
        this.responsibilities = responsibilities;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getLeaveOffice() {
        return leaveOffice;
    }

    public void setLeaveOffice(String leaveOffice) {
        this.leaveOffice = leaveOffice;
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getLeaveDesc() {
        return leaveDesc;
    }

    public void setLeaveDesc(String leaveDesc) {
        this.leaveDesc = leaveDesc;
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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
