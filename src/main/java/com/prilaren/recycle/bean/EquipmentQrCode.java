package com.prilaren.recycle.bean;

/**
 * Equipment number created for a QR code.
 */
public class EquipmentQrCode {
    private String equNo;

    public String getEquNo() {
        return equNo;
    }

    public void setEquNo(String equNo) {
        this.equNo = equNo;
    }
}
