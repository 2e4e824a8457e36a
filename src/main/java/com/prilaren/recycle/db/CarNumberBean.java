package com.prilaren.recycle.db;

/**
 * A car number used before for a supplier.
 */
public class CarNumberBean {
    private String carNumber;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
}
