package common;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An installed app offered for upload: label, icon, size in bytes and the path of its APK. The
 * icon is not serialized; the object travels in process only.
 */
public class ApkInfo implements Serializable {

    public String appName;
    public transient Drawable appIcon;
    public long size;
    public String apkDir;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getApkDir() {
        return apkDir;
    }

    public void setApkDir(String apkDir) {
        this.apkDir = apkDir;
    }
}
