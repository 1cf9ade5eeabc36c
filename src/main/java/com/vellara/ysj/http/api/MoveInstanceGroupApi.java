/*
 * Describes the request that moves instances into a group. It carries the group id and the
 * instances to move.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.InstanceChannelData;

import java.util.List;

public class MoveInstanceGroupApi implements RequestApi {

    /**
     * The destination group's id. If it is never set, it stays 0.
     */
    private int groupId;

    /** 实例列表 */
    private List<InstanceChannelData> instances;


    public MoveInstanceGroupApi() {
    }

    @Override
    public String getPath() {
        return "/p/group/move";
    }


    public MoveInstanceGroupApi setGroupId(int groupId) {
        this.groupId = groupId;
        return this;
    }


    public MoveInstanceGroupApi setInstances(List<InstanceChannelData> instances) {
        this.instances = instances;
        return this;
    }
}
