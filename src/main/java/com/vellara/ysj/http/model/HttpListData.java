/*
 * Paged list payload for HttpData: ListBean holds the items together with the page index, page
 * size and total count, and tells whether the current page is the last one.
 */
package com.vellara.ysj.http.model;

import java.util.List;

/**
 * 有条数的List数据类型
 */
public class HttpListData<T> extends HttpData<HttpListData.ListBean<T>> {
    public static class ListBean<T> {
        private List<T> items;

        private int pageIndex;

        private int pageSize;

        private int totalNumber;

        public List<T> getItems() {
            return items;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        /**
         * The page is last when the index reaches the rounded-up page count; for example, total 25
         * and size 10 give 3 pages, so index 3 is last and index 2 is not.
         */
        public boolean isLastPage() {
            return Math.ceil((float) totalNumber / pageSize) <= pageIndex;
        }
    }
}
