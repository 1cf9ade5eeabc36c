/*
 * Applies a name to a list of InstanceChannelData records. Both the list and the name are set
 * through setters that return this.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

/**
 *    desc   : 重命名
 */
public class InstanceRenameApi implements RequestApi {

    private List<InstanceChannelData> instances;

    /**
     * One name string for the whole list, not one per instance.
     */
    private String name;

    public InstanceRenameApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }

    public InstanceRenameApi setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/myInstance/rename";
    }
}
