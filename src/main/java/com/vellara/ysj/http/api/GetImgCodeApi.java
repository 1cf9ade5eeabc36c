/*
 * Fetches a picture captcha without sending any fields. It reads a Bean holding a result code and
 * message, the image string, a uuid and a captchaEnabled flag.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 获取图形验证码
 */

public final class GetImgCodeApi implements RequestApi {


    @Override
    public String getPath() {
        return "/captchaImage";
    }

    /**
     * Carries its own code and msg and does not extend HttpData, unlike the list Beans in this
     * package.
     */
    public final static class Bean {

        private int code;

        private String msg;

        private String img;

        private String uuid;

        private boolean captchaEnabled;

        /**
         * Reads false when the flag is absent from the reply.
         */
        public boolean getCaptchaEnabled() {
            return captchaEnabled;
        }

        public int getCode() {
            return code;
        }

        public String getImg() {
            return img;
        }

        public String getMsg() {
            return msg;
        }

        public String getUuid() {
            return uuid;
        }
    }
}
