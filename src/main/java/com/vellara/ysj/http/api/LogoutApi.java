/*
 * Names the logout endpoint and carries no parameters. Its path is the only one here without the
 * /p prefix.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 * 注销接口
 */
public final class LogoutApi implements RequestApi {

    @Override
    public String getPath() {
        return "/logout";
    }

}
