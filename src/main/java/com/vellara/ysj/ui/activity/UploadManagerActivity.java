/*
 * Lets the user pick APKs or a single file on two pager tabs and uploads the pick to Alibaba OSS,
 * then syncs it to the instances passed in the launching intent. The child fragments report picks
 * through messageHandler, which keeps selectedApks, totalSize and selectedFile current. Pressing
 * upload runs startUploadSelected on a pool thread. That method checks size, sets fileName, builds
 * objectKey and computes an MD5. checkFileValidity then asks the server whether to skip the
 * upload, and the upload path runs startFileUpload, uploadFile and syncInstances. fileName and
 * objectKey are shared state, so they must be set before any upload or sync reads them.
 */
package com.vellara.ysj.ui.activity;

import app.dialog.MenuDialogs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragment.ApkUploadFragment;
import app.fragment.FileUploadFragment;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.vellara.ysj.R;
import com.vellara.ysj.aliyun.OssConfig;
import com.vellara.ysj.aliyun.OssUtil;
import com.vellara.ysj.http.api.FileValidationApi;
import com.vellara.ysj.http.api.OssUploadInfoApi;
import com.vellara.ysj.http.model.FileValidationResultData;
import com.vellara.ysj.http.model.HttpData;
import com.vellara.ysj.http.model.InstanceChannelData;
import com.vellara.ysj.http.util.InstanceUtil;
import com.vellara.ysj.http.util.MD5Util;
import com.tencent.mmkv.MMKV;

import callback.HttpCallback;

import toast.ToastUtil;

import request.HttpRequest;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import base.BaseDialog;
import pager.PackagePagerAdapter;

import okhttp3.Call;

import common.ApkInfo;
import base.BaseActivity;
import base.BaseFragment;

import manager.ThreadPool;

import androidx.annotation.NonNull;

import log.Logger;

import adapter.TabAdapter;

import bean.FileBean;

public class UploadManagerActivity extends BaseActivity implements TabAdapter.TabSelectListener, ViewPager.OnPageChangeListener {
    public RecyclerView tabRecycler;
    public ViewPager uploadPager;
    public TabAdapter tabAdapter;
    public PackagePagerAdapter<BaseFragment<?>> pageAdapter;
    public AppCompatTextView instanceCountView;
    public AppCompatTextView instanceListView;
    public AppCompatTextView apkSizeView;
    public AppCompatTextView fileSizeView;
    public LinearLayout uploadingLayout;
    public ProgressBar progressBar;
    public AppCompatTextView progressTextView;
    /**
     * Read from the intent extra "instances" in initData; the dialog, joinInstanceIds and
     * syncInstances all iterate it.
     */
    public List<InstanceChannelData> instances;
    /**
     * Added to and removed from by messageHandler; startUploadSelected uploads only its first
     * element.
     */
    public List<ApkInfo> selectedApks = new ArrayList<>();
    //选择的文件
    public FileBean selectedFile;
    public String fileName;
    /**
     * Running byte sum of every selected APK, raised on message 1 and lowered on message 0; the
     * upload-method parameter and OSS callback parameter of the same name shadow it.
     */
    public long totalSize = 0;
    /**
     * Built as userId/android/date/fileName; used both as the OSS key and as a sync argument.
     */
    public String objectKey;

    @Override
    public int getLayoutId() {
        return R.layout.upload_manager_activity;
    }

    @Override
    public void initView() {
        tabRecycler = findViewById(R.id.rv_home_tab);
        uploadPager = findViewById(R.id.vp_upload_pager);
        instanceCountView = findViewById(R.id.tv_instance_count);
        instanceListView = findViewById(R.id.tv_instance_list);
        apkSizeView = findViewById(R.id.tv_apk_total_size);
        fileSizeView = findViewById(R.id.tv_file_total_size);
        uploadingLayout = findViewById(R.id.ll_uploading);
        progressBar = findViewById(R.id.pb_upload_progress);
        progressTextView = findViewById(R.id.tv_upload_progress);
        pageAdapter = new PackagePagerAdapter<>(this);
        // Both fragments receive messageHandler so their selections reach this activity; insertion
        // order makes page 0 the APK page and page 1 the file page, which onPageSelected and
        // startUploadSelected depend on.
        pageAdapter.addFragment(ApkUploadFragment.newInstance(messageHandler), getString(R.string.upload_manager_apk_title));
        pageAdapter.addFragment(FileUploadFragment.newInstance(messageHandler), getString(R.string.upload_manager_file_title));
        uploadPager.setAdapter(pageAdapter);
        uploadPager.addOnPageChangeListener(this);


        tabAdapter = new TabAdapter(this, 1, true);
        tabRecycler.setAdapter(tabAdapter);

        setOnClickListener(R.id.tv_instance_content, R.id.btn_upload);

    }

    @Override
    public void initData() {
        // Tabs are added in the same order as the pages, so a tab index and a page index mean the
        // same thing in interceptTabSelect and onPageSelected.
        tabAdapter.addItem(getString(R.string.upload_manager_apk_title));
        tabAdapter.addItem(getString(R.string.upload_manager_file_title));
        tabAdapter.tabListener = this;
        instances = getIntent().getExtras().getParcelableArrayList("instances");
        // With a null or empty list the count and id labels are left as the layout defines them.
        if (instances == null) {
            return;
        }
        int size = instances.size();
        if (size == 0) {
            return;
        }
        instanceCountView.setText(String.format(getString(R.string.upload_apk_count), size));
        instanceListView.setText(joinInstanceIds());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_upload) {
            //开始上传选择好的应用或者文件
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    startUploadSelected();
                }
            });
            return;
        }
        if (i != R.id.tv_instance_content) {
            return;
        }
        //展示一个dialog 展示出来所有要上传的实例
        List<String> instanceNames = new ArrayList<>();
        for (InstanceChannelData instance : instances) {
            instanceNames.add(instance.getJzyCode());
        }
        MenuDialogs.Builder menuBuilder = new MenuDialogs.Builder(this);
        menuBuilder.autoDismiss = false;
        MenuDialogs.Builder listBuilder = menuBuilder.setList(instanceNames);
        listBuilder.listener = new MenuDialogs.OnListener<String>() {
            @Override
            public void onSelected(BaseDialog dialog, int position, String object) {

            }

            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.dismiss();
            }
        };
        listBuilder.show();

    }

    @Override
    public void onPageSelected(int position) {
        if (tabAdapter == null) {
            return;
        }
        // Keeps the tab highlight in step when the user swipes, then shows only the total label
        // matching the page.
        tabAdapter.setSelectedIndex(position);
        switch (position) {
            case 0 -> {
                //展示apk的tip
                apkSizeView.setVisibility(View.VISIBLE);
                fileSizeView.setVisibility(View.GONE);
            }
            case 1 -> {
                //展示文件的tip
                apkSizeView.setVisibility(View.GONE);
                fileSizeView.setVisibility(View.VISIBLE);
            }
            default -> {

            }
        }
    }

    @Override
    public boolean interceptTabSelect(RecyclerView recyclerView, int position) {
        // A tab click only moves the pager; the size labels and tab highlight are then updated by
        // onPageSelected.
        uploadPager.setCurrentItem(position);
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and listener and clearing tabListener drops the references to this
        // activity set up in initView and initData.
        uploadPager.setAdapter(null);
        uploadPager.removeOnPageChangeListener(this);
        tabAdapter.tabListener = null;
    }

    /**
     * 格式化文件大小
     *
     * @param totalSize 文件大小
     * @return 格式化的文件大小
     */
    public final String format(long totalSize) {
        // Picks the largest binary unit with at least one whole unit and prints two decimals. For
        // example, 1,572,864 gives 0 GB, then 1 MB, so it returns "1.50MB", while 1023 gives plain
        // "1023B". The division is done in float.
        NumberFormat numberFormat = new DecimalFormat("0.00");
        long gb = totalSize / (1024 * 1024 * 1024);
        if (gb >= 1) {
            return numberFormat.format((float) totalSize / (1024 * 1024 * 1024)) + "GB";
        }
        long mb = totalSize / (1024 * 1024);
        if (mb >= 1) {
            return numberFormat.format((float) totalSize / (1024 * 1024)) + "MB";
        }
        long kb = totalSize / 1024;
        if (kb >= 1) {
            return numberFormat.format((float) totalSize / 1024) + "KB";
        }
        return totalSize + "B";
    }


    /**
     * 校验文件是否已存在于服务器
     *
     * @param path 文件路径
     * @param md5  文件MD5
     * @param size 文件大小
     */
    public final void checkFileValidity(String path, String md5, long size) {
        // The MD5 is sent as the sign, so the server checks by content, not by path or name.
        FileValidationApi fileValidationApi = new FileValidationApi()
                .setSign(md5);
        new HttpRequest(this).api(fileValidationApi).request(new HttpCallback<HttpData<FileValidationResultData>>(this) {
            @Override
            public void onStart(Call call) {
                showDialog();
            }

            @Override
            public void onFail(Exception e) {
                Logger.error(e);
                hideDialog();
            }

            @Override
            public void onSucceed(HttpData<FileValidationResultData> result) {
                if (result == null) {
                    Logger.info("文件校验失败，返回空值");
                    return;
                }
                if (result.getCode() != 200 || result.getData() == null) {
                    Logger.debug("文件校验失败 code ： ", String.valueOf(result.getCode()));
                    return;
                }
                FileValidationResultData data = result.getData();
                // Total and dayNumber arrive as strings and are parsed here, and non-numeric text
                // would throw NumberFormatException. With total "5" and dayNumber "5" the
                // difference is 0, so the daily-limit toast is shown and nothing is uploaded.
                if (Integer.parseInt(data.getTotal()) - Integer.parseInt(data.getDayNumber()) <= 0) {
                    runOnUiThread(() -> toast("今日上传已达上限"));
                    return;
                }
                // If the server already holds the file, the OSS upload is skipped and the URL from
                // the server is used for sync.
                if (data.isExist()) {
                    toast("上传成功,正在同步云手机");
                    syncInstances(data.getUploadUrl(), md5, size);
                    return;
                }
                startFileUpload(path, md5, size);
            }
        });
    }

    public final void startFileUpload(String path, String md5, long size) {
        //初始化OSS
        OSSClient ossClient = OssUtil.getOSSClient();
        if (ossClient == null) {
            //初始化oss
            new HttpRequest(this).api(new OssUploadInfoApi())
                    .request(new HttpCallback<HttpData<OssConfig>>(this) {

                        @Override
                        public void onSucceed(HttpData<OssConfig> ossResult) {
                            if (ossResult == null) {
                                Logger.info("获取oss凭证失败");
                                return;

                            }
                            if (ossResult.getCode() != 200 || ossResult.getData() == null) {
                                Logger.info("获取oss凭证失败 code : " + ossResult.getCode());
                                return;
                            }
                            Logger.debug("ossresult", "oss credentials received");
                            OssConfig ossConfig = ossResult.getData();
                            OSSClient ossClient = OssUtil.initOSS(UploadManagerActivity.this, ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(), ossConfig.getSecurityToken());
                            uploadFile(ossClient, path, md5, size);
                        }
                    });
            return;
        }
        uploadFile(ossClient, path, md5, size);
    }

    /**
     * Joins each JzyCode with ";" and no trailing separator, so codes A, B, C give "A;B;C". It
     * needs a non-null instances list, and initData only calls it after checking for one.
     */
    public final String joinInstanceIds() {
        StringBuilder builder = new StringBuilder();
        if (instances.isEmpty()) {
            return "";
        }
        for (int i = 0; i < instances.size(); i++) {
            if (i == instances.size() - 1) {
                builder.append(instances.get(i).getJzyCode());
            } else {
                builder.append(instances.get(i).getJzyCode()).append(";");

            }
        }
        return builder.toString();
    }

    /**
     * Year, month and day are concatenated without separators or zero padding. For example, user 7
     * in month 3 on day 9 gives 7/android/<year>39/name. The user id is read from MMKV store
     * "account_cache", key "account_user_id". fileName must be assigned first, as
     * startUploadSelected does.
     */
    public final void buildObjectKey() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        MMKV manager = MMKV.mmkvWithID("account_cache");
        int userId = manager.decodeInt("account_user_id");
        objectKey = userId + "/android/" + year + month + day + "/" + fileName;
    }

    /**
     * 开始上传 tab 状态栏中选中的应用或者文件
     */
    public final void startUploadSelected() {
        // Index 0 is the APK tab, as set by the fragment order in initView.
        if (tabAdapter.selectedIndex == 0) {
            //从apk里面取出来选择的apk
            if (selectedApks == null || selectedApks.isEmpty()) {
                ToastUtil.show("请选择应用");
                return;
            }
            // The check uses the sum of all selected APKs against 1 GiB. It divides by 1024^3 as a
            // double, so exactly 1 GiB passes and one byte more is refused.
            if (totalSize / (1024 * 1024 * 1024.0) > 1) {
                //提示 不能上传大于1G的文件
                runOnUiThread(() -> showApkLimitWarning());
                return;
            }
            // Only the first selected APK is named, hashed and uploaded, and its own size is
            // passed on instead of totalSize.
            ApkInfo apkInfo = selectedApks.get(0);
            fileName = apkInfo.getAppName() + ".apk";
            buildObjectKey();
            String md5 = MD5Util.computeFileMd5(apkInfo.getApkDir());
            //确认文件是否已经存在
            checkFileValidity(apkInfo.getApkDir(), md5, apkInfo.getSize());
            return;
        }
        //选中了文件tab 从文件里面取选中的文件
        if (selectedFile == null) {
            toast("请选择文件");
            return;
        }
        // Same 1 GiB rule as for APKs, applied to the single selected file.
        if (selectedFile.getSize() / (1024 * 1024 * 1024.0) > 1) {
            runOnUiThread(() -> showFileLimitWarning());
            return;
        }
        fileName = selectedFile.getName();
        buildObjectKey();
        String md5 = MD5Util.computeFileMd5(selectedFile.getPath());
        checkFileValidity(selectedFile.getPath(), md5, selectedFile.getSize());
    }

    /**
     * 上传文件之后 同步到选择的实例
     *
     * @param url 文件的地址
     * @param md5 文件的md5
     */
    public final void syncInstances(String url, String md5, long size) {
        // Stops without a URL or target instances. Otherwise it hands InstanceUtil the fileName
        // and objectKey prepared by buildObjectKey, plus the MD5 and size. Both failure and
        // success hide the progress dialog opened by checkFileValidity; a non-200 result is only
        // logged.
        if (url == null || instances == null || instances.isEmpty()) {
            return;
        }
        InstanceUtil.uploadFileToInstance(UploadManagerActivity.this, instances, url, fileName, objectKey, md5, size, new HttpCallback<HttpData<List<InstanceUtil.UploadBean>>>(this) {
            @Override
            public void onStart(Call call) {
                Logger.info("开始同步文件至云手机");
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                hideDialog();
            }

            @Override
            public void onSucceed(HttpData<List<InstanceUtil.UploadBean>> result) {
                hideDialog();
                if (result == null) {
                    Logger.info("上传失败,未知错误");
                    return;
                }
                if (result.getCode() != 200) {
                    Logger.debug("上传失败..code:", String.valueOf(result.getCode()));
                    return;
                }
            }
        });

    }


    /**
     * 当选中的文件或者应用大于最大限制的时候
     */
    public static void showApkLimitWarning() {
        //提示 文件大小不能超过1G
        ToastUtil.show("仅支持上传1GB以内文件");
    }

    /**
     * Shows the same message as showApkLimitWarning and is called for the file tab instead.
     */
    public static void showFileLimitWarning() {
        ToastUtil.show("仅支持上传1GB以内文件");
    }

    /**
     * Left empty; only onPageSelected is needed from ViewPager.OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public final void uploadFile(OSSClient ossClient, String path, String md5, long size) {
        if (ossClient == null) {
            Logger.info("开始上传OSS服务器失败，服务对象空值");
            return;
        }
        //开始上传
        String bucket = "example-phone";
        // Uploads the local path to a fixed bucket under objectKey, so buildObjectKey must have
        // run for this selection.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, path);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

                // Multiplies before dividing, in long, so small ratios keep precision; 512 of 2048
                // bytes gives 25. The totalSize here is the callback parameter, not the field.
                int progress = (int) ((currentSize * 100) / totalSize);
                runOnUiThread(() -> updateProgress(progress));
            }

            private void updateProgress(int progress) {
                progressBar.setProgress(progress);
                progressTextView.setText(String.format(UploadManagerActivity.this.getString(R.string.upload_status_running), progress));
            }
        });
        // The progress layout is shown before the async put starts, and either completion handler
        // hides it again.
        uploadingLayout.setVisibility(View.VISIBLE);
        // Completion callbacks touch views only through runOnUiThread.
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常。
                runOnUiThread(() -> showUploadFailed());
                // Network and other local errors arrive as clientExcepion, while server-side
                // errors arrive as serviceException; either may be null.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常。
                    Logger.debug("ErrorCode", serviceException.getErrorCode());
                    Logger.debug("RequestId", serviceException.getRequestId());
                    Logger.debug("HostId", serviceException.getHostId());
                    Logger.debug("RawMessage", serviceException.getRawMessage());
                }
            }

            private void showUploadFailed() {
                uploadingLayout.setVisibility(View.GONE);
                toast("上传失败,请稍后重试");
            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The success toast is shown before the URL is signed, so a signing failure can
                // follow it with the failure toast.
                runOnUiThread(() -> showUploadSuccess());
                String url;
                try {
                    GeneratePresignedUrlRequest presignRequest = new GeneratePresignedUrlRequest(bucket, objectKey);
                    // The signed GET URL gets an expiry of 60 * 30 = 1800.
                    presignRequest.setExpiration(60 * 30);
                    presignRequest.setMethod(HttpMethod.GET);
                    url = ossClient.presignConstrainedObjectURL(presignRequest);
                } catch (ClientException e) {
                    Logger.error(e);
                    runOnUiThread(() -> showUploadFailed());
                    return;
                }
                // The instances receive the signed URL rather than a raw object path.
                syncInstances(url, md5, size);
            }

            private void showUploadSuccess() {
                uploadingLayout.setVisibility(View.GONE);
                toast("上传成功,正在同步云手机");
            }
        });
    }


    // 接收子页面选中或取消的应用和文件
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0 -> {
                    //取消选中一个应用
                    ApkInfo apkInfo = (ApkInfo) msg.getData().getSerializable("apkInfo");
                    if (apkInfo == null) {
                        return;
                    }
                    // Subtraction only happens while the sum is positive, so a removal reaching an
                    // empty total leaves it at 0.
                    if (totalSize > 0) {
                        totalSize -= apkInfo.getSize();
                    }
                    selectedApks.remove(apkInfo);
                    apkSizeView.setText(String.format(getString(R.string.upload_manager_total_content), format(totalSize)));
                }
                case 1 -> {
                    //选中一个应用
                    ApkInfo apkInfo = (ApkInfo) msg.getData().getSerializable("apkInfo");
                    if (apkInfo == null) {
                        return;
                    }
                    totalSize += apkInfo.getSize();
                    selectedApks.add(apkInfo);
                    apkSizeView.setText(String.format(getString(R.string.upload_manager_total_content), format(totalSize)));
                }
                case 2 -> {
                    // Assigned before the null check, so a message without a file clears the
                    // current selection.
                    selectedFile = (FileBean) msg.getData().getSerializable("fileBean");
                    if (selectedFile == null) {
                        return;
                    }
                    Logger.info("UploadManagerActivity select_path : " + selectedFile.getPath());
                    fileSizeView.setText(String.format(getString(R.string.upload_manager_total_content), format(selectedFile.getSize())));
                }
            }
        }
    };

}
