/*
 * Serializable category record; the id is an int and so reads 0 when absent, while name, value and
 * type stay Strings compared by equals.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * A goods category; categoryType tells single or multi category goods.
 */
public class GoodsBean implements Serializable {
    private int id;
    private String categoryName;
    private String categoryValue;
    /**
     * A String code, so compare with equals; no values are checked here.
     */
    private String categoryType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryValue() {
        return categoryValue;
    }

    public void setCategoryValue(String categoryValue) {
        this.categoryValue = categoryValue;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }
}
