/*
 * Carries one sign string to the file check path.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 文件校验
 */
public class FileValidationApi implements RequestApi {

    /**
     * Package-private rather than private, so other classes in this package can read it directly.
     */
    String sign;

    public FileValidationApi setSign(String sign) {
        this.sign = sign;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/file/check";
    }

}
