package com.vellara.ysj.http.api;

import bc.b_2;

/**
 * 获取oss上传相关信息
 */
public class OssUploadInfoApi implements b_2 {

    /**
     * No fields, so the class defines only this path.
     */
    @Override
    public String a() {
        return "/p/oss/info";
    }
}
