/*
 * Plain serializable holder for a night period's start hour, end hour and on/off flag, all kept as
 * strings that the paired getters and setters store and return unchanged.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;

/**
 * Night mode period of an equipment, in whole hours; inUse "1" means enabled.
 */
public class NightModel implements Serializable {
    private String startHour;
    private String endHour;
    /**
     * Compared as text by whoever reads it; no parsing or range check happens here, so any string,
     * null included, is kept.
     */
    private String inUse;

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getInUse() {
        return inUse;
    }

    public void setInUse(String inUse) {
        this.inUse = inUse;
    }
}
