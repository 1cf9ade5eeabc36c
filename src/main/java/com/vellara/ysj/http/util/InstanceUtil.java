/*
 * Wraps each cloud-instance operation in a static call that builds the matching API object from
 * its arguments. It hands that object to an HTTP request bound to the given LifecycleOwner and
 * passes the HttpCallback through for the outcome. Every call except the group listing is sent as
 * a POST. The listing is a GET whose page, size, group filter and sort order are filled in first,
 * with the sort read from an MMKV store. Several methods are second names that forward unchanged
 * to another method here, and nested HttpData subclasses hold result fields for activation,
 * listing, rename, reboot, reset and upload.
 */
package com.vellara.ysj.http.util;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.vellara.ysj.http.api.ActivationCodeAddApi;
import com.vellara.ysj.http.api.ActivationCodeRenewApi;
import com.vellara.ysj.http.api.GroupInstanceListApi;
import com.vellara.ysj.http.api.InstanceCancelShareApi;
import com.vellara.ysj.http.api.InstanceChangeDeviceApi;
import com.vellara.ysj.http.api.InstanceNewDeviceApi;
import com.vellara.ysj.http.api.InstanceRebootApi;
import com.vellara.ysj.http.api.InstanceRenameApi;
import com.vellara.ysj.http.api.InstanceResetApi;
import com.vellara.ysj.http.api.InstanceScreenShotApi;
import com.vellara.ysj.http.api.InstanceShareApi;
import com.vellara.ysj.http.api.InstanceTransferApi;
import com.vellara.ysj.http.api.UploadFileToInstanceApi;
import com.vellara.ysj.http.model.ActivationCodeDetailData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.model.InstanceData;
import com.tencent.mmkv.MMKV;

import callback.HttpCallback;

import request.HttpGetRequest;
import request.HttpPostRequest;

import java.util.List;

/**
 * 云机实例工具类
 */
public class InstanceUtil {
    /**
     * 添加激活码
     *
     * @param lifecycleOwner 绑定生命周期
     * @param activationCodes 激活码列表
     * @param httpCallback 回调
     */
    public static void addActivationCode(LifecycleOwner lifecycleOwner, List<String> activationCodes,
                                         HttpCallback httpCallback) {
        // The codes go into the API object exactly as passed; this method makes no check for an
        // empty list, nulls or duplicate codes.
        ActivationCodeAddApi api = new ActivationCodeAddApi().setActivationCodes(activationCodes);
        // Each POST here is built the same way: the request is tied to lifecycleOwner, and because
        // the method returns void, the outcome is reported only through httpCallback.
        new HttpPostRequest(lifecycleOwner).api(api).request(httpCallback);
    }

    /**
     * 续费激活码
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instance       云机实例
     * @param activationCodes 激活码列表
     * @param httpCallback   回调
     */
    public static void renewActivationCode(LifecycleOwner lifecycleOwner,
                                           InstanceChannelData instance,
                                           List<String> activationCodes,
                                           HttpCallback httpCallback) {
        // The instance and the code list are set on one API object, so the instance and every
        // given code travel together in a single POST.
        ActivationCodeRenewApi api = new ActivationCodeRenewApi()
                .setInstance(instance)
                .setActivationCodes(activationCodes);
        new HttpPostRequest(lifecycleOwner).api(api).request(httpCallback);
    }

    /**
     * 取消共享云机
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instance 要取消共享得云机
     * @param httpCallback 回调
     */
    public static void cancelInstanceShare(LifecycleOwner lifecycleOwner,
                                           InstanceChannelData instance,
                                           HttpCallback httpCallback) {
        // Unlike most operations in this class, this one takes a single instance rather than a
        // list.
        new HttpPostRequest(lifecycleOwner)
                .api(new InstanceCancelShareApi().setInstance(instance))
                .request(httpCallback);
    }

    /**
     * 换机
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 要换机的云机列表
     * @param httpCallback 回调
     */
    public static void changeInstanceDevice(LifecycleOwner lifecycleOwner,
                                            List<InstanceChannelData> instances,
                                            HttpCallback httpCallback) {
        // The whole list goes into one request; it is neither split nor checked for empty or
        // duplicate entries here.
        new HttpPostRequest(lifecycleOwner)
                .api(new InstanceChangeDeviceApi().setInstances(instances))
                .request(httpCallback);
    }

    /**
     * 请求云机实例分组列表
     *
     * @param lifecycleOwner 绑定生命周期
     * @param pageNum 页码
     * @param appPageSize 每页数量
     * @param groupId 分组ID，大于 0 时才传入
     * @param httpCallback 回调
     */
    public static void listGroupInstances(LifecycleOwner lifecycleOwner,
                                          int pageNum,
                                          int appPageSize,
                                          int groupId,
                                          HttpCallback httpCallback) {
        // Arguments are normalised before use, so callers may pass 0 or negatives for page and
        // size and still get a valid page request.
        GroupInstanceListApi groupInstanceListApi = new GroupInstanceListApi();
        // Page numbers start at 1; for example, pageNum 0 or -3 becomes 1.
        if (pageNum <= 0) pageNum = 1;
        // A non-positive size becomes 10000, so appPageSize 0 asks for up to 10000 rows in a
        // single page.
        if (appPageSize <= 0) appPageSize = 10000;
        groupInstanceListApi.setPageNum(pageNum)
                .setPageSize(appPageSize);

        // A groupId of 0 or below leaves the API's group ID unset; for example, groupId 0 adds no
        // group filter to the request.
        if (groupId > 0) {
            groupInstanceListApi.setGroupId(groupId);
        }
        // Sort column and direction come from the account_cache MMKV store and are read afresh on
        // every call, so a sort saved there takes effect on the next list request.
        MMKV mmkv = MMKV.mmkvWithID("account_cache");
        String orderByColumn = mmkv.decodeString("account_user_sort_name");
        String isAsc = mmkv.decodeString("account_user_sort_type");
        // Sorting is set only when both values are non-empty; if either is null or empty, neither
        // is set. For example, a saved column with no saved direction gives an unsorted request,
        // and since TextUtils.isEmpty treats null as empty, a missing key is covered too.
        if (!TextUtils.isEmpty(orderByColumn) && !TextUtils.isEmpty(isAsc)) {
            groupInstanceListApi.setOrderByColumn(orderByColumn).setIsAsc(isAsc);
        }
        // This listing is the only operation in the class sent as a GET rather than a POST.
        new HttpGetRequest(lifecycleOwner)
                .api(groupInstanceListApi)
                .request(httpCallback);
    }

    /**
     * 新机
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param brand 换新机后的品牌
     * @param model 换新机后的型号
     * @param httpCallback 回调
     */
    public static void newInstanceDevice(LifecycleOwner lifecycleOwner,
                                         List<InstanceChannelData> instances,
                                         String brand,
                                         String model,
                                         HttpCallback httpCallback) {
        // Brand and model are passed through unchecked, so null or empty values reach the API
        // object as given.
        new HttpPostRequest(lifecycleOwner)
                .api(new InstanceNewDeviceApi().setInstances(instances).setModel(model).setBrand(brand))
                .request(httpCallback);
    }

    /**
     * 重启实例
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param httpCallback 回调
     */
    public static void rebootInstances(LifecycleOwner lifecycleOwner,
                                       List<InstanceChannelData> instances,
                                       HttpCallback httpCallback) {
        // All listed instances go out in one POST; no per-instance calls or checks are made here.
        new HttpPostRequest(lifecycleOwner).api(new InstanceRebootApi().setInstances(instances)).request(httpCallback);
    }

    /**
     * 修改实例名字
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param name 要修改的名字
     * @param httpCallback 回调
     */
    public static void renameInstance(LifecycleOwner lifecycleOwner,
                                      List<InstanceChannelData> instances,
                                      String name,
                                      HttpCallback httpCallback) {
        // A single name value is sent with the whole list, so renaming several instances at once
        // gives them all the same name argument.
        new HttpPostRequest(lifecycleOwner)
                .api(new InstanceRenameApi().setInstances(instances).setName(name))
                .request(httpCallback);
    }

    /**
     * 重置实例
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param httpCallback 回调
     */
    public static void resetInstances(LifecycleOwner lifecycleOwner,
                                      List<InstanceChannelData> instances,
                                      HttpCallback httpCallback) {
        // Follows the same one-request pattern as rebootInstances, using the reset API.
        new HttpPostRequest(lifecycleOwner).api(new InstanceResetApi().setInstances(instances)).request(httpCallback);
    }

    /**
     * 实例截图
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param quality 质量
     * @param scale 比例
     * @param screenshotType 截图类型
     * @param intervalTime 间隔时间
     * @param expireTime 过期时间
     * @param httpCallback 回调
     */

    public static void screenshotInstances(LifecycleOwner lifecycleOwner,
                                           List<InstanceChannelData> instances,
                                           int quality,
                                           int scale,
                                           String screenshotType,
                                           int intervalTime,
                                           int expireTime,
                                           HttpCallback httpCallback) {
        // All six screenshot settings are copied onto the API object without range checks.
        // quality, scale, intervalTime and expireTime go out as the ints given, and screenshotType
        // goes out as the string given, even when null.
        new HttpPostRequest(lifecycleOwner)
                .api(new InstanceScreenShotApi().setInstances(instances)
                        .setQuality(quality)
                        .setScale(scale)
                        .setScreenshotType(screenshotType)
                        .setIntervalTime(intervalTime)
                        .setExpireTime(expireTime))
                .request(httpCallback);
    }

    /**
     * 实例共享
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param phoneNumber 手机号
     * @param durationType 时长类型
     * @param duration 时长
     * @param httpCallback 回调
     */
    public static void shareInstances(LifecycleOwner lifecycleOwner,
                                     List<InstanceChannelData> instances,
                                     String phoneNumber,
                                     String durationType,
                                     String duration,
                                     HttpCallback httpCallback) {
        // duration is a String parsed with Integer.parseInt while the API object is built, before
        // the request starts. So "30" becomes 30, while null, an empty string or text such as "7d"
        // throws NumberFormatException out of this method and nothing is sent. durationType stays
        // a String.
        new HttpPostRequest(lifecycleOwner)
                .api(new InstanceShareApi().setInstances(instances)
                        .setPhoneNumber(phoneNumber)
                        .setDurationType(durationType)
                        .setDuration(Integer.parseInt(duration)))
                .request(httpCallback);
    }
    /**
     * 实例转让
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param phoneNumber 手机号码
     * @param httpCallback 回调
     */
    public static void transferInstance(LifecycleOwner lifecycleOwner,
                                        List<InstanceChannelData> instances,
                                        String phoneNumber,
                                        HttpCallback httpCallback) {
        // The phone number is passed as given; no format check is done here.
        new HttpPostRequest(lifecycleOwner)
                .api(new InstanceTransferApi().setInstances(instances).setPhoneNumber(phoneNumber))
                .request(httpCallback);
    }

    /**
     * 上传文件至实例
     *
     * @param lifecycleOwner 绑定生命周期
     * @param instances 云机数组
     * @param fileUrl 上传文件地址url
     * @param fileName 文件名称
     * @param objectName 文件存储的key
     * @param sign 文件签名
     * @param fileSize 文件大小
     * @param httpCallback 回调
     */
    public static void uploadFileToInstance(LifecycleOwner lifecycleOwner,
                                            List<InstanceChannelData> instances,
                                            String fileUrl,
                                            String fileName,
                                            String objectName,
                                            String sign,
                                            long fileSize,
                                            HttpCallback httpCallback) {
        // fileSize is a long, so sizes beyond the int range, such as 3000000000 bytes, go out
        // unchanged; the URL, name, key and signature strings are passed through without checks.
        new HttpPostRequest(lifecycleOwner)
                .api(new UploadFileToInstanceApi().setInstances(instances)
                        .setFileUrl(fileUrl)
                        .setFileName(fileName)
                        .setObjectName(objectName)
                        .setSign(sign)
                        .setFileSize(fileSize))
                .request(httpCallback);
    }

    /** Same as screenshotInstances (the name some callers use). */
    public static void requestScreenshots(LifecycleOwner lifecycleOwner, List<InstanceChannelData> instances,
                                          int quality, int scale, String screenshotType, int intervalTime,
                                          int expireTime, HttpCallback httpCallback) {
        // Adds nothing of its own, so any change to screenshotInstances changes this call too; the
        // argument order is kept exactly.
        screenshotInstances(lifecycleOwner, instances, quality, scale, screenshotType, intervalTime, expireTime, httpCallback);
    }

    /** Same as listGroupInstances. */
    public static void getGroupInstances(LifecycleOwner lifecycleOwner, int pageNum, int appPageSize, int groupId,
                                         HttpCallback httpCallback) {
        // The page, size and group defaults and the MMKV sort lookup all live in
        // listGroupInstances, so this name gets the same normalisation.
        listGroupInstances(lifecycleOwner, pageNum, appPageSize, groupId, httpCallback);
    }

    /** Same as newInstanceDevice. */
    public static void bindNewDevice(LifecycleOwner lifecycleOwner, List<InstanceChannelData> instances,
                                     String brand, String model, HttpCallback httpCallback) {
        newInstanceDevice(lifecycleOwner, instances, brand, model, httpCallback);
    }

    /** Same as cancelInstanceShare. */
    public static void cancelShare(LifecycleOwner lifecycleOwner, InstanceChannelData instance,
                                   HttpCallback httpCallback) {
        cancelInstanceShare(lifecycleOwner, instance, httpCallback);
    }

    /** Same as renameInstance. */
    public static void renameInstances(LifecycleOwner lifecycleOwner, List<InstanceChannelData> instances,
                                       String name, HttpCallback httpCallback) {
        renameInstance(lifecycleOwner, instances, name, httpCallback);
    }

    /** Same as changeInstanceDevice. */
    public static void changeInstances(LifecycleOwner lifecycleOwner, List<InstanceChannelData> instances,
                                       HttpCallback httpCallback) {
        changeInstanceDevice(lifecycleOwner, instances, httpCallback);
    }

    /** Same as shareInstances. */
    public static void shareInstance(LifecycleOwner lifecycleOwner, List<InstanceChannelData> instances, String phoneNumber,
                                     String durationType, String duration, HttpCallback httpCallback) {
        // The string duration is parsed in shareInstances, so a non-numeric value throws
        // NumberFormatException from this call as well.
        shareInstances(lifecycleOwner, instances, phoneNumber, durationType, duration, httpCallback);
    }

    /**
     * Holds totals and per-code details for an activation-code result, split into successes and
     * failures. Only getters are declared, and nothing here checks that successTotal plus
     * failTotal equals total or that the counts match the list sizes.
     */
    public static final class ActivationBean extends HttpData<Void> {
        private int total;
        private int successTotal;
        private int failTotal;
        private List<ActivationCodeDetailData> successDetails;
        private List<ActivationCodeDetailData> failDetails;

        public List<ActivationCodeDetailData> getFailDetails() {
            return failDetails;
        }

        public int getFailTotal() {
            return failTotal;
        }

        public List<ActivationCodeDetailData> getSuccessDetails() {
            return successDetails;
        }

        public int getSuccessTotal() {
            return successTotal;
        }

        public int getTotal() {
            return total;
        }
    }

    /**
     * One page of the instance list. total is an int stored apart from rows, so it need not equal
     * rows.size(); rows stays null and total stays 0 if never filled.
     */
    public static final class InstanceListBean extends HttpData<Void> {

        private List<InstanceData> rows;
        private int total;

        public List<InstanceData> getRows() {
            return rows;
        }

        public int getTotal() {return total;}
    }

    /**
     * Declares no fields, so only what HttpData itself carries is available on it.
     */
    public static final class RenameBean extends HttpData<Void> {}

    /**
     * taskId is an int here, while ResetBean and UploadBean keep it as a String, so code moving
     * between these types must convert.
     */
    public static final class RebootBean extends HttpData<Void> {

        private String instanceNo;
        private int taskId;

        public String getInstanceNo() {
            return instanceNo;
        }

        public int getTaskId() {
            return taskId;
        }
    }

    /**
     * Has the same two string fields as UploadBean, each with only a getter.
     */
    public static final class ResetBean extends HttpData<Void> {
        private String instanceNo;
        private String taskId;

        public String getInstanceNo() {
            return instanceNo;
        }

        public String getTaskId() {
            return taskId;
        }
    }

    public static final class UploadBean extends HttpData<Void> {
        private String instanceNo;
        private String taskId;

        public String getInstanceNo() {
            return instanceNo;
        }

        public String getTaskId() {
            return taskId;
        }
    }
}
