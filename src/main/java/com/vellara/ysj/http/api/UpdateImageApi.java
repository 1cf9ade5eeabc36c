/*
 * Describes the image upload request, which carries one File.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import java.io.File;

/**
 * 上传图片接口
 */
public final class UpdateImageApi implements RequestApi {

    /** 图片 */
    private File image;

    @Override
    public String getPath() {
        return "update/image";
    }

    /**
     * If the image is never set, it stays null.
     */
    public UpdateImageApi setImage(File image) {
        this.image = image;
        return this;
    }

}
