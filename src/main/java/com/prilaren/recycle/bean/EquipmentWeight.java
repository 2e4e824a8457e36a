/*
 * Holds one weight entry tied to a demand and a file, with every value, weight included, kept as a
 * string that callers must parse.
 */
package com.prilaren.recycle.bean;

public class EquipmentWeight {
    private String demandId;
    private String wType;
    private String fileId;
    private String weight;

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    /**
     * The lowercase w keeps the bean property name wType, matching the field; getWType would give
     * the property WType.
     */
    public String getwType() {
        return wType;
    }

    public void setwType(String wType) {
        this.wType = wType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
