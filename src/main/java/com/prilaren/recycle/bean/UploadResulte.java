package com.prilaren.recycle.bean;

/**
 * Id of an uploaded file.
 */
public class UploadResulte {
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
