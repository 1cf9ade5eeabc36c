/*
 * Describes the request that sends an uploaded file to instances. It carries the file's name,
 * size, URL, signature and object name, along with the target instance list. It shares its
 * endpoint with UploadFileToBdInstanceApi, but sends the extra file metadata and names its targets
 * by InstanceChannelData.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/** 上传文件安装到实例内 */
public class UploadFileToInstanceApi implements RequestApi {


    /** 文件完整名称 */
    private String fileName;

    /** 文件大小 */
    private long fileSize;

    /** 文件实际地址 */
    private String fileUrl;

    /** 签名 */
    private String sign;

    /** 文件名称 */
    private String objectName;

    /** 实例列表 */
    private List<InstanceChannelData> instances;

    public UploadFileToInstanceApi() {
    }

    @Override
    public String getPath() {
        return "/p/command/file/transfer";
    }

    public UploadFileToInstanceApi setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /**
     * The size is a long, so files larger than 2 GiB, which would overflow an int, still fit.
     */
    public UploadFileToInstanceApi setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public UploadFileToInstanceApi setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        return this;
    }

    /**
     * Unlike the pad code list of UploadFileToBdInstanceApi, the targets here are full
     * InstanceChannelData objects.
     */
    public UploadFileToInstanceApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    public UploadFileToInstanceApi setObjectName(String objectName) {
        this.objectName = objectName;
        return this;
    }

    public UploadFileToInstanceApi setSign(String sign) {
        this.sign = sign;
        return this;
    }
}
