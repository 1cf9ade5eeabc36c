package com.vellara.ysj.http.api;

import bc.b_2;

import java.io.File;

/**
 * 上传图片接口
 */
public final class UpdateImageApi implements b_2 {

    /** 图片 */
    private File image;

    @Override
    public String a() {
        return "update/image";
    }

    /**
     * Keeps the File reference only. The file is not opened or checked here.
     */
    public UpdateImageApi setImage(File image) {
        this.image = image;
        return this;
    }

}
