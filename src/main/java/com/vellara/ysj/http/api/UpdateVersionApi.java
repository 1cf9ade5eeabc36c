/*
 * Describes the request for the latest version information for a client type. Bean holds the
 * version number, download URL, MD5 and update log that come back.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;

/**
 * 获取最新的版本信息
 */
public class UpdateVersionApi implements RequestApi {

    /** 客户端类型 */
    private String clientType;

    public UpdateVersionApi() {
    }

    @Override
    public String getPath() {
        return "/p/version/info";
    }

    /**
     * Picks which client's version record is returned.
     */
    public UpdateVersionApi setClientType(String clientType) {
        this.clientType = clientType;
        return this;
    }

    /**
     * md5 is given together with uploadUrl, so a downloaded package can be checked against it.
     * versionNO is kept as text, not as a number.
     */
    public static final class Bean extends HttpData<Void> {

        /** 客户端类型 */
        private String clientType;

        /** 版本md5 */
        private String md5;

        /** 升级日志 */
        private String updateLog;

        /** 路径 */
        private String uploadUrl;

        /** 版本号 */
        private String versionNO;

        public String getClientType() {
            return clientType;
        }

        public String getMd5() {
            return md5;
        }

        public String getUpdateLog() {
            return updateLog;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getVersionNO() {
            return versionNO;
        }
    }
}
