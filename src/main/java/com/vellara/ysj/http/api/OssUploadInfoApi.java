/*
 * Names the endpoint that returns OSS upload information. The request takes no parameters.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 * 获取oss上传相关信息
 */
public class OssUploadInfoApi implements RequestApi {

    @Override
    public String getPath() {
        return "/p/oss/info";
    }
}
