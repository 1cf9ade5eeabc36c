/*
 * Fetches screenshot results for a list of integer task ids. Each Bean gives back a pad code, an
 * image url, the task id and an int task status.
 */
package com.vellara.ysj.http.api;

import request.RequestApi;

import java.util.List;

/**
 *    desc   : 获取截图结果
 */
public final class GetBdScreenShotApi implements RequestApi {

   /**
    * Integer task ids, the same numeric type as the task id in BdScreenShotApi.Bean.
    */
   private List<Integer> taskIds;

    public GetBdScreenShotApi setTaskIds(List<Integer> taskIds) {
        this.taskIds = taskIds;
        return this;
    }

    @Override
    public String getPath() {
        return "/p/command/screenshot/info";
    }

    public final static class Bean {

        public String getPadCode() {
            return padCode;
        }

        private String padCode;

        public String getUrl() {
            return url;
        }

        private String url;

        private int taskId;

        /**
         * The status is a raw int; this class gives no meaning to its values.
         */
        public int getTaskStatus() {
            return taskStatus;
        }

        private int taskStatus;

        public int getTaskId() {
            return taskId;
        }
    }

}
