/*
 * Requests a page of the user's instances, optionally within one group and sorted by a column name
 * with an isAsc string. The nested Bean extends HttpData<Void> and returns InstanceData rows with
 * a total.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceData;

import java.util.List;

/**
 *    desc   : 获取实例列表
 */
public final class GroupInstanceListApi implements RequestApi {
    /**
     * All five fields are object types, so each stays null until its setter runs.
     */
    private Integer groupId;

    private Integer pageNum;

    private Integer pageSize;

    /**
     * A String, not a boolean; this class places no limit on its value.
     */
    private String isAsc;

    private String orderByColumn;

    public GroupInstanceListApi setGroupId(Integer groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupInstanceListApi setIsAsc(String isAsc) {
        this.isAsc = isAsc;
        return this;
    }

    public GroupInstanceListApi setOrderByColumn(String orderByColumn) {
        this.orderByColumn = orderByColumn;
        return this;
    }

    /**
     * Takes an int and autoboxes it into the Integer field, so setPageNum(2) stores Integer 2;
     * once called, pageNum is never null. setPageSize works the same way.
     */
    public GroupInstanceListApi setPageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public GroupInstanceListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/myInstance/list";
    }

    public final static class Bean extends HttpData<Void> {

        private List<InstanceData> rows;

        private int total;

        public List<InstanceData> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }

}
