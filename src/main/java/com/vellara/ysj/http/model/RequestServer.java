/*
 * Supplies request settings through ServerConfig: a fixed path prefix, a host taken from a system
 * property, and JSON bodies.
 */
package com.vellara.ysj.http.model;

import config.ServerConfig;

import config.BodyType;

public class RequestServer implements ServerConfig {

    @Override
    public String getPath() {
        return "/prod-api";
    }

    @Override
    public String getHost() {
        // The property is read on every call, so setting ysj.api.host later changes later hosts.
        return System.getProperty("ysj.api.host", "https://api.example");
    }

    @Override
    public BodyType getType() {
        return BodyType.JSON;
    }
}
