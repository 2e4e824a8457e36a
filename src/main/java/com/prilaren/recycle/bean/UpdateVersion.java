/*
 * Holds a version description and a download address as two strings with plain accessors.
 */
package com.prilaren.recycle.bean;

/**
 * A newer app version offered for download.
 */
public class UpdateVersion {
    private String appVersionDesc;
    /**
     * Stored as given; this class does not check that it is a valid address.
     */
    private String fileUrl;

    public String getAppVersionDesc() {
        return appVersionDesc;
    }

    public void setAppVersionDesc(String appVersionDesc) {
        this.appVersionDesc = appVersionDesc;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
