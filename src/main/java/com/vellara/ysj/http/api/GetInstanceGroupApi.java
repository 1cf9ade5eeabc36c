/*
 * Requests a page of instance groups, optionally filtered by group name. The nested Bean extends
 * HttpData<Void> and returns the page rows as InstanceGroupData together with a total count.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceGroupData;

import java.util.List;

/**
 *    desc   : 获取实例组列表
 */
public class GetInstanceGroupApi implements RequestApi {

    /**
     * Integer rather than int, so pageNum, pageSize and groupName stay null until set, and the
     * setters also accept null.
     */
    private Integer pageNum;

    private Integer pageSize;

    private String groupName;

    public GetInstanceGroupApi setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public GetInstanceGroupApi setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public GetInstanceGroupApi setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/group/list";
    }

    public final static class Bean extends HttpData<Void> {

        private List<InstanceGroupData> rows;

        /**
         * A primitive int, so it reads 0 when the reply lacks a total.
         */
        private int total;

        public List<InstanceGroupData> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }

}
