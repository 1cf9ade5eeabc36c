/*
 * Holds the answer to a file check: an exist flag, an upload URL, and dayNumber and total kept as
 * strings, so any numeric use needs parsing by the caller.
 */
package com.vellara.ysj.http.model;

/**
 * @description :文件校验结果
 */
public class FileValidationResultData {
    private String dayNumber;

    /**
     * This is a primitive boolean, so it reads false until it is set.
     */
    private boolean exist;

    private String total;

    private String uploadUrl;

    public String getDayNumber() {
        return dayNumber;
    }

    public String getTotal() {
        return total;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public boolean isExist() {
        return exist;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
