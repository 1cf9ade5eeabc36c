/*
 * Deletes an instance group whose numeric id is written into the request path.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

/**
 *    desc   : 删除实例组
 */
public class DeleteInstanceGroupApi implements RequestApi {

    @annotation.PathField
    private int instanceGroupId;

    public DeleteInstanceGroupApi setInstanceGroupId(int instanceGroupId) {
        this.instanceGroupId = instanceGroupId;
        return this;
    }

    /**
     * Id 7 gives "/p/group/7"; if setInstanceGroupId is never called, the id is 0 and the path is
     * "/p/group/0".
     */
    @Override
    public String getPath() {
        return "/p/group/" + instanceGroupId;
    }
}
