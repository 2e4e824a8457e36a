/*
 * Pairs a weight type code with a weight value, both strings; getwType keeps the bean property
 * named wType, matching the field.
 */
package com.prilaren.recycle.bean;

public class WeightBean {
    private String wType;
    private String weight;

    public String getwType() {
        return wType;
    }

    public void setwType(String wType) {
        this.wType = wType;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
