/*
 * Carries only a new password, set through a chained setter, for the fixed password-change path.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 修改密码
 */
public final class ChangePasswordApi implements RequestApi {


    private String newPassword;

    public ChangePasswordApi setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/pwd/change";
    }
}
