package com.vellara.ysj.http.api;

import bc.b_2;

/**
 * 注销接口
 */
public final class LogoutApi implements b_2 {

    /**
     * The class declares no fields, so only this path is defined.
     */
    @Override
    public String a() {
        // Unlike the other paths in this package, this one has no "/p" prefix.
        return "/logout";
    }

}
