/*
 * Serializable description of one video channel: its number and name, its model as a code next to
 * a display name, a brand, two String flags, and a key and secret pair. Because the flags are
 * Strings, test them with string equality, for example "1".equals(getIsSnapshot()), not with == or
 * a boolean cast.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * A video channel of an equipment; flags are "1" for yes.
 */
public class EquipmentVideoChannel implements Serializable {
    private String id;
    private String channelNo;
    private String channelName;
    private String channelModel;
    private String channelModelName;
    private String brand;
    /**
     * isSnapshot and isUsed4Cur are Strings and may be null when absent; "1".equals(...) treats
     * null as no.
     */
    private String isSnapshot;
    private String isUsed4Cur;
    /**
     * key and secret are plain fields, so they are part of the serialized form whenever this
     * object is stored or passed in an Intent.
     */
    private String key;
    private String secret;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelModel() {
        return channelModel;
    }

    public void setChannelModel(String channelModel) {
        this.channelModel = channelModel;
    }

    public String getChannelModelName() {
        return channelModelName;
    }

    public void setChannelModelName(String channelModelName) {
        this.channelModelName = channelModelName;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getIsSnapshot() {
        return isSnapshot;
    }

    public void setIsSnapshot(String isSnapshot) {
        this.isSnapshot = isSnapshot;
    }

    public String getIsUsed4Cur() {
        return isUsed4Cur;
    }

    public void setIsUsed4Cur(String isUsed4Cur) {
        this.isUsed4Cur = isUsed4Cur;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
