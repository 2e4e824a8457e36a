/*
 * Describes one piece of equipment as a serializable holder of plain fields and get/set accessors
 * with no logic, so each value is read back exactly as it was set. Codes such as type, model,
 * status and the binding flag are strings, so callers compare them with equals rather than as
 * numbers. Java serialization writes the three lists along with the equipment, so their element
 * types must be serializable too.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EquipmentBean implements Serializable {
    /**
     * Primitive int, so an id that was never set reads as 0 rather than null; code that checks for
     * a missing id must test for 0.
     */
    private int id;
    private String merchantId;     //所属商家
    private String equName;     //设备名称
    private String equType;     //设备类别
    private String equModel;    //设备型号
    private String equNo;       //设备编号
    private String brand;       //品牌
    private String status;      //设备状态
    private String remark;      //备注
    private String qrCodeFilePath;
    private String equModelName;
    private String extEquNo;
    /**
     * Kept apart from channelList although both hold EquipmentVideoChannel; setting one leaves the
     * other untouched, so readers must use the field the data was stored in.
     */
    private ArrayList<EquipmentVideoChannel> videoChannelList;
    private List<EquipmentVideoChannel> channelList;
    /**
     * A flag kept as text; compare it with equals on the expected string, which also avoids a
     * NullPointerException when it is unset.
     */
    private String isBindCode;
    /**
     * Print count stored as text, so it must be parsed before use, allowing for null or empty
     * values.
     */
    private String printNumbers;//打印份数
    private String printContentCfg;
    /**
     * key and secret are plain strings returned unchanged by their getters, and they are included
     * in any serialized copy of this bean.
     */
    private String key;
    private String secret;
    /**
     * Typed as ArrayList, so the setter accepts only an ArrayList and not any other List.
     */
    private ArrayList<NightModel>equipmentNightModeList;

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this bean.
     */
    public ArrayList<NightModel> getEquipmentNightModeList() {
        return equipmentNightModeList;
    }

    public void setEquipmentNightModeList(ArrayList<NightModel> equipmentNightModeList) {
        this.equipmentNightModeList = equipmentNightModeList;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPrintNumbers() {
        return printNumbers;
    }

    public void setPrintNumbers(String printNumbers) {
        this.printNumbers = printNumbers;
    }

    public String getPrintContentCfg() {
        return printContentCfg;
    }

    public void setPrintContentCfg(String printContentCfg) {
        this.printContentCfg = printContentCfg;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIsBindCode() {
        return isBindCode;
    }

    public void setIsBindCode(String isBindCode) {
        this.isBindCode = isBindCode;
    }

    public List<EquipmentVideoChannel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<EquipmentVideoChannel> channelList) {
        this.channelList = channelList;
    }

    public String getEquModelName() {
        return equModelName;
    }

    public void setEquModelName(String equModelName) {
        this.equModelName = equModelName;
    }

    public String getExtEquNo() {
        return extEquNo;
    }

    public void setExtEquNo(String extEquNo) {
        this.extEquNo = extEquNo;
    }

    public ArrayList<EquipmentVideoChannel> getVideoChannelList() {
        return videoChannelList;
    }

    public void setVideoChannelList(ArrayList<EquipmentVideoChannel> videoChannelList) {
        this.videoChannelList = videoChannelList;
    }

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

    public String getEquName() {
        return equName;
    }

    public void setEquName(String equName) {
        this.equName = equName;
    }

    public String getEquType() {
        return equType;
    }

    public void setEquType(String equType) {
        this.equType = equType;
    }

    public String getEquModel() {
        return equModel;
    }

    public void setEquModel(String equModel) {
        this.equModel = equModel;
    }

    public String getEquNo() {
        return equNo;
    }

    public void setEquNo(String equNo) {
        this.equNo = equNo;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getQrCodeFilePath() {
        return qrCodeFilePath;
    }

    public void setQrCodeFilePath(String qrCodeFilePath) {
        this.qrCodeFilePath = qrCodeFilePath;
    }
}
