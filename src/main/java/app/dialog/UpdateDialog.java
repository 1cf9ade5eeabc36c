/*
 * Runs an in-app update. The update button asks for storage and install permissions, downloads the
 * package with OkHttp into the app's external downloads folder, then opens the system installer. A
 * network interceptor wraps the response body in ProgressResponseBody, whose counting source
 * reports bytes read to a ProgressListener. Each report is moved to the UI thread to update the
 * button, progress bar and a notification. The downloading and downloaded flags decide what
 * another tap does. Progress, error and completion notifications all use the application uid as
 * their id, so each replaces the one before.
 */
package app.dialog;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.hjq.permissions.XXPermissions;
import com.vellara.ysj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import marker.CheckNet;
import aop.SingleClick;
import base.BaseDialog;
import app.common.PermissionCallback;
import app.style.DialogStyle;
import toast.ToastUtil;

import androidx.core.app.NotificationCompat;
import permission.Permission;
import rc.PermissionConstants;

/**
 * 应用升级
 */
public final class UpdateDialog {

    public static final class UpdateDialogBuilder
            extends BaseDialog.Builder<UpdateDialogBuilder> {

        /**
         * Null until startDownload creates it; installApk, createInstallIntent and the done branch
         * all depend on it having been set.
         */
        private File apkFile;

        /**
         * Its text is read in startDownload as the version part of the file name, so the title
         * must be valid inside a file name.
         */
        public final TextView nameView;
        private final TextView contentView;
        private final TextView updateButton;
        private final TextView closeButton;
        private final ProgressBar progressBar;

        /** 下载地址 */
        public String url;

        /** 安装包名 */
        public String fileName;

        /** 是否是强制更新 */
        private boolean forceUpdate;
        /**
         * Set when a download is enqueued and cleared on completion or error; while true, update
         * taps are ignored.
         */
        private boolean downloading;
        /**
         * Becomes true only when the counting source reports end of stream; after that a tap
         * installs the saved file, or downloads again if the file is gone.
         */
        private boolean downloaded;


        /**
         * A single interceptor per builder; startDownload replaces its listener before each
         * request.
         */
        private DownloadInterceptor progressInterceptor = new DownloadInterceptor();

        public UpdateDialogBuilder(Context context) {
            super(context);
            setContentView(R.layout.update_dialog);
            setStyle(DialogStyle.DEFAULT);
            // Starts non-cancelable; only non-forced updates get cancelation back, from
            // setForceUpdate, the error handlers or completion.
            setCancelable(false);

            nameView = findViewById(R.id.tv_update_name);
            contentView = findViewById(R.id.tv_update_content);
            progressBar = findViewById(R.id.pb_update_progress);
            updateButton = findViewById(R.id.tv_update_update);
            closeButton = findViewById(R.id.tv_update_close);

            setOnClickListener(this, updateButton, closeButton);

            // 让文本框可滚动
            contentView.setMovementMethod(new ScrollingMovementMethod());
        }

        /**
         * The request in startDownload is built from this value, so it must be set before the user
         * taps update.
         */
        public UpdateDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UpdateDialogBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * Forced updates hide the close button and block dismissal; the error and completion paths
         * restore both only when forceUpdate is false.
         */
        public UpdateDialogBuilder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            closeButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            setCancelable(!forceUpdate);
            return this;
        }

        public UpdateDialogBuilder setContentText(CharSequence text) {
            contentView.setText(text);
            // A null text hides the notes view entirely, while an empty string keeps it visible.
            contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }

        public UpdateDialogBuilder setTitleText(CharSequence title) {
            nameView.setText(title);
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Close and update are checked separately; close does nothing but dismiss.
            if (view == closeButton) {
                dismiss();
            }
            if (view == updateButton) {
                if (downloaded) {
                    // The file can disappear after a finished download; then the permission
                    // request leads to a fresh download.
                    if (apkFile.isFile()) {
                        installApk();
                    }else {
                        requestPermissions();
                    }
                } else if (downloading){
                    // 下载中禁止重复下载
                    return;
                }else {
                    requestPermissions();
                }
            }
        }

        /**
         * 申请权限
         */
        private void requestPermissions() {
            // Asks for media, storage and install-package permissions in one batch; the download
            // starts only if all are granted, and a partial grant does nothing.
            new XXPermissions(context)
                    .permission(PermissionConstants.readImagesPermission())
                    .permission(PermissionConstants.readVideoPermission())
                    .permission(PermissionConstants.readStoragePermission())
                    .permission(PermissionConstants.writeStoragePermission())
                    .permission(PermissionConstants.installPackagesPermission())
                    .request(new PermissionCallback() {
                                @Override
                                public void onGranted(@NonNull List<Permission> permissions, boolean all) {
                                    if (!all) {
                                        return;
                                    }
                                    startDownload();
                                }
                            });
        }

        /**
         * Sets up the notification, target file and client, switches the UI to downloading and
         * enqueues the request; everything after that happens in the asynchronous callbacks.
         */
        @CheckNet
        private void startDownload() {
            // Locks the dialog while the transfer runs, even for optional updates.
            setCancelable(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The same uid-based id is used in showError, showHttpError and updateProgress, so
            // every status notification replaces the last one.
            int notifyId = context.getApplicationInfo().uid;
            String id = "";
            // Channels exist only from Android O; on older versions the builder gets an empty
            // channel id, which those platforms ignore.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //创建渠道
                id = getString(R.string.update_notification_channel_id);
                NotificationChannel mChannel =
                        new NotificationChannel(id, getString(R.string.update_notification_channel_name), NotificationManager.IMPORTANCE_LOW);
                //关闭指示灯、关闭震动、关闭消息提示
                mChannel.enableLights(false);
                // Together with IMPORTANCE_LOW, turning off lights, vibration and sound keeps the
                // frequent progress updates silent.
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});
                mChannel.setSound(null, null);
                manager.createNotificationChannel(mChannel);
            }

            // This builder instance is handed to every progress update, so later setters keep
            // changing the same notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.app_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo))
                    .setDefaults(8)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setPriority(0);

            // For a title of "2.1.0" the file is the app name followed by "_v2.1.0.apk" in the
            // app-specific Downloads directory; a later download with the same title overwrites
            // it.
            apkFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name) + "_v" + nameView.getText().toString() + ".apk");

            // 设置进度的监听
            progressInterceptor.setListener(new ProgressListener() {
                // Runs on the OkHttp thread that reads the body, so each report is posted to the
                // UI thread before views are touched; the arguments are passed as (contentLength,
                // totalBytes) to match updateProgress's order.
                @Override
                public void onProgress(long totalBytes, long contentLength, boolean done) {
                    // 更新进度条
                    getActivity().runOnUiThread(() -> updateProgress(contentLength, totalBytes, manager, notifyId, builder, done));
                }
            });

            // 创建 OkHttp 客户端
            OkHttpClient client = new OkHttpClient.Builder()
                    // 加入进度条的监听
                    .addNetworkInterceptor(progressInterceptor)
                    // 设置连接超时和读取超时
                    .connectTimeout(30, TimeUnit.SECONDS)  // 连接超时30秒
                    .readTimeout(60, TimeUnit.SECONDS)     // 读取超时60秒
                    .writeTimeout(60, TimeUnit.SECONDS)    // 写入超时60秒
                    // 连接失败时重试
                    .retryOnConnectionFailure(true)
                    .build();

            // 创建请求对象
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // State and UI switch to downloading before the call is enqueued, so a second tap
            // during the request is already ignored.
            downloading = true;
            downloaded = false;
            closeButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            updateButton.setText(R.string.update_status_start);

            // 异步执行请求
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Removes the progress notification before showError posts the failure under
                    // the same id.
                    manager.cancel(notifyId);
                    // 处理下载失败
                    getActivity().runOnUiThread(() -> showError(e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Non-2xx responses skip the body and map the status code to a message on the
                    // UI thread.
                    if (!response.isSuccessful()) {
                        manager.cancel(notifyId);
                        getActivity().runOnUiThread(() -> showHttpError(response.code()));
                        return;
                    }
                    // Because the interceptor wrapped the body, reading this stream is what fires
                    // the progress callbacks; the final read that returns -1 triggers the done
                    // branch of updateProgress.
                    try (InputStream is = response.body().byteStream();
                         FileOutputStream fos = new FileOutputStream(apkFile)) {
                        // Copies in 2 KB chunks; opening the FileOutputStream truncates any
                        // earlier file with the same name.
                        byte[] buffer = new byte[2048];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        // A failure while copying is handled like a network failure: showError
                        // deletes the partial file and the next tap retries.
                        manager.cancel(notifyId);
                        getActivity().runOnUiThread(() -> showError(e));
                    }
                }
            });
        }

        /**
         * 显示错误信息
         * @param e
         */
        private void showError(IOException e) {
            // Deletes the partial file and clears both flags, so the next update tap starts over
            // with the permission request.
            if (apkFile != null && apkFile.exists()) {
                apkFile.delete();
            }
            downloading = false;
            downloaded = false;
            progressBar.setVisibility(View.GONE);
            String errorMsg;
            // Picks the message by exception type; any other IOException gets the unknown-error
            // text.
            if (e instanceof SocketTimeoutException) {
                errorMsg = getString(R.string.update_error_timeout);
            } else if (e instanceof ConnectException) {
                errorMsg = getString(R.string.update_error_network);
            } else if(e instanceof UnknownHostException){
                errorMsg = getString(R.string.update_error_host);
            } else {
                errorMsg = getString(R.string.update_error_unknown);
            }
            // The error replaces the button label; tapping it again retries because both flags are
            // now false.
            updateButton.setText(errorMsg);
            NotificationManager manager = getSystemService(NotificationManager.class);
            int notifyId = context.getApplicationInfo().uid;
            String id = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = getString(R.string.update_notification_channel_id);
            }
            // A fresh builder posts a swipeable, auto-cancelling notification with the error text,
            // in place of the earlier progress one.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(errorMsg)
                    .setSmallIcon(R.mipmap.app_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo))
                    .setDefaults(8)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setPriority(0)
                    .setAutoCancel(true)
                    .setOngoing(false);

            manager.notify(notifyId, builder.build());
            // Only optional updates get the close button and cancelation back; forced updates stay
            // locked with the error shown.
            if (!forceUpdate) {
                closeButton.setVisibility(View.VISIBLE);
                setCancelable(true);
            }
        }

        /**
         * 显示HTTP错误信息
         * @param code
         */
        private void showHttpError(int code) {
            if (apkFile != null && apkFile.exists()) {
                apkFile.delete();
            }
            downloading = false;
            downloaded = false;
            progressBar.setVisibility(View.GONE);
            String errorMsg;
            // 404, 403 and the listed 5xx codes get fixed messages; any other code is formatted
            // into update_error_http, for example 401 as its argument.
            switch (code) {
                case HttpURLConnection.HTTP_NOT_FOUND: // 404
                    errorMsg = getString(R.string.update_error_404);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN: // 403
                    errorMsg = getString(R.string.update_error_403);
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
                case HttpURLConnection.HTTP_BAD_GATEWAY:    // 502
                case HttpURLConnection.HTTP_UNAVAILABLE:    // 503
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: // 504
                    errorMsg = getString(R.string.update_error_server);
                    break;
                default:
                    errorMsg = String.format(getString(R.string.update_error_http), code);
            }

            updateButton.setText(errorMsg);
            NotificationManager manager = getSystemService(NotificationManager.class);
            int notifyId = context.getApplicationInfo().uid;
            String id = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                id = getString(R.string.update_notification_channel_id);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle(getString(R.string.app_name))
                    .setContentText(errorMsg)
                    .setSmallIcon(R.mipmap.app_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo))
                    .setDefaults(8)
                    .setVibrate(new long[]{0})
                    .setSound(null)
                    .setPriority(0)
                    .setAutoCancel(true)
                    .setOngoing(false);

            manager.notify(notifyId, builder.build());

            if (!forceUpdate) {
                closeButton.setVisibility(View.VISIBLE);
                setCancelable(true);
            }
            // Unlike showError, this path also shows the message as a toast.
            ToastUtil.show(errorMsg);
        }

        /**
         * 安装APK
         */
        private void installApk() {
            // Requires apkFile to be set, since createInstallIntent builds the content URI from
            // it.
            context.startActivity(createInstallIntent());
        }

        /**
         * 更新进度
         *
         * @param total   文件总长度
         */
        private void updateProgress(long total, long current, NotificationManager manager, int notifyId, NotificationCompat.Builder builder, boolean done) {
            // total is the body's content length and may be -1 when the server sends none; then
            // only the done branch runs. For 3,000,000 bytes of 12,000,000, progress = 100 ×
            // 3,000,000 / 12,000,000 = 25, computed in long so large files do not overflow.
            int progress = 0;
            if (total != -1) {
                progress = (int) (100 * current / total);
                // 更新文本和进度条显示
                updateButton.setText(String.format(getString(R.string.update_status_running), progress));
                progressBar.setProgress(progress);
                // While downloading, the notification shows an ongoing bar out of 100 that the
                // user cannot swipe away.
                manager.notify(notifyId, builder.setContentText(String.format(getString(R.string.update_status_running), progress))
                        .setProgress(100, progress, false).setAutoCancel(false).setOngoing(true).build());
            }
            if (done) {
                // The completion notification carries a PendingIntent with the same install
                // intent, so tapping it later opens the installer.
                manager.notify(notifyId, builder.setContentText(String.format(getString(R.string.update_status_successful), 100))
                        .setProgress(100, 100, false)
                        .setContentIntent(PendingIntent.getActivity(context, 1, createInstallIntent(), 67108865))
                        .setAutoCancel(true).setOngoing(false)
                        .build());
                updateButton.setText(R.string.update_status_successful);
                // Flags change here on the UI thread, so a later tap installs instead of
                // downloading again.
                downloaded = true;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                downloading = false;
                if (!forceUpdate) {
                    setCancelable(true);
                }
                // The installer opens automatically once the last read has reported end of stream.
                installApk();
            }
        }

        /**
         * 创建安装意图
         */
        private Intent createInstallIntent() {
            // Builds an ACTION_VIEW intent with the package MIME type and a FileProvider content
            // URI for apkFile.
            Intent intent = new Intent();
            // 执行动作
            intent.setAction(Intent.ACTION_VIEW);
            Uri data;
            // The authority must match a FileProvider declared in the manifest, and apkFile must
            // lie under a path it exposes, or getUriForFile throws IllegalArgumentException.
            data = FileProvider.getUriForFile(context, "com.vellara.ysj.provider", apkFile);
            // Lets the app that handles the intent open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // 执行的数据类型
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK allows the installer to start from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    /**
     * Forwards the content type and length to the wrapped body and replaces its source with one
     * that counts bytes as they are read.
     */
    public static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody delegate;
        private final ProgressListener listener;
        /**
         * Created on the first source() call and reused, so every caller reads through the same
         * counting source and the running total is never reset.
         */
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
            this.delegate = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(delegate.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                // Running total for this body only; each new ProgressResponseBody starts again
                // from zero.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // If a 5,000-byte body arrives in reads of 2,048, 2,048 and 904 bytes, the
                    // reports are (2048, 5000, false), (4096, 5000, false) and (5000, 5000,
                    // false). When read then returns -1, the report is (5000, 5000, true).
                    long bytesRead = super.read(sink, byteCount);
                    // 累加读取的字节数
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // End of stream adds nothing to the total and sets done; the listener is
                    // called on every read, so it must be non-null.
                    listener.onProgress(totalBytesRead, delegate.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    // 自定义拦截器类
    public static class DownloadInterceptor implements Interceptor {
        /**
         * Read each time a response passes through intercept, so setListener must be called before
         * the request runs.
         */
        private ProgressListener listener;

        public void setListener(ProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // Sends the request on unchanged and wraps only the response body; as a network
            // interceptor it sees the body as it comes from the server.
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(), listener))
                    .build();
        }
    }

    public interface ProgressListener {
        /**
         * totalBytes is cumulative, contentLength is -1 when unknown, and done is true on the read
         * that reaches end of stream.
         */
        void onProgress(long totalBytes, long contentLength, boolean done);
    }
}
