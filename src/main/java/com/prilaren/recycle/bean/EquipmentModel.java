/*
 * Three string fields with getters and setters; brand links a model to its brand, and nothing here
 * checks that code and name belong together.
 */
package com.prilaren.recycle.bean;

/**
 * An equipment model offered for a brand.
 */
public class EquipmentModel {
    private String modelCode;
    private String modelName;
    private String brand;

    public String getModelCode() {
        return modelCode;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
