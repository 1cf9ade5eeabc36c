/*
 * Lists packages filtered by instance grade, code and name, with paging. The nested Bean extends
 * HttpData<Void> and returns PackageData rows with a total.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.PackageData;

import java.util.List;

/**
 *    desc   : 获取套餐列表
 */
public class GetPackListApi implements RequestApi {

    private String instanceGrade;

    private String code;

    private String name;

    /**
     * An Integer that stays null until set, while pageSize starts at 1000.
     */
    private Integer pageNum;

    private Integer pageSize = 1000;

    public GetPackListApi setCode(String code) {
        this.code = code;
        return this;
    }

    public GetPackListApi setInstanceGrade(String instanceGrade) {
        this.instanceGrade = instanceGrade;
        return this;
    }

    public GetPackListApi setName(String name) {
        this.name = name;
        return this;
    }

    public GetPackListApi setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    /**
     * Accepts null as well as numbers, so setPageSize(null) clears the 1000 default.
     */
    public GetPackListApi setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/package/list";
    }

    public final static class Bean extends HttpData<Void> {

        private List<PackageData> rows;

        /**
         * A primitive int, so it reads 0 when the reply lacks a total.
         */
        private int total;

        public List<PackageData> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }
}
