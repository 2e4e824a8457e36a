/*
 * Plain holder for one row of the download table as DownloadDbUtil.queryDownloadList reads it: the
 * row id, the file name, the saved path and the save time as text.
 */
package com.prilaren.recycle.db;

/**
 * A file downloaded to the device: its name, where it was saved and when.
 */
public class DownloadBean {
    private long id;
    private String fileName;
    private String filePath;
    /**
     * Text in yyyy-MM-dd HH:mm:ss form, written by DownloadDbUtil.save.
     */
    private String createDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
