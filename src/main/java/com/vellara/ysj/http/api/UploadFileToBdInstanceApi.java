/*
 * Describes the request that transfers an already uploaded file to instances named by pad code. It
 * can also ask for the file to be installed. It shares its endpoint with UploadFileToInstanceApi,
 * but names its targets by plain code strings and not by InstanceChannelData.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import java.util.List;

/** 上传文件安装到实例内 */
public class UploadFileToBdInstanceApi implements RequestApi {


    /** 文件完整名称 */
    private String fileName;

    /** 文件实际地址 */
    private String fileUrl;

    /** 是否需要在BD内安装 */
    private int autoInstall;

    /** 实例列表 */
    private List<String> padCodes;

    public UploadFileToBdInstanceApi() {
    }

    @Override
    public String getPath() {
        return "/p/command/file/transfer";
    }

    /**
     * autoInstall is an int flag, not a boolean, and it stays 0 if never set.
     */
    public UploadFileToBdInstanceApi setAutoInstall(int autoInstall) {
        this.autoInstall = autoInstall;
        return this;
    }

    public UploadFileToBdInstanceApi setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }


    public UploadFileToBdInstanceApi setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    /**
     * Each entry is a pad code string that names one target instance.
     */
    public UploadFileToBdInstanceApi setPadCodes(List<String> padCodes) {
        this.padCodes = padCodes;
        return this;
    }

    /**
     * Holds one returned task id and the pad code it belongs to.
     */
    public static final class Bean {

        private String taskId ;
        private String padCode ;

        public String getPadCode() {
            return padCode;
        }

        public String getTaskId() {
            return taskId;
        }
    }
}
