// Stand-in for the XXPermissions library (com.hjq.permissions), which no reachable registry
// serves. It has no permission dialog: a permission the platform doesn't enforce on this API level
// or doesn't know, one already granted, or one the app's manifest declares counts as granted (the
// user accepting); any other is denied for good, as the library refuses undeclared ones.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.PermissionCallback;
import permission.Permission;

public final class XXPermissions {

    public final Context context;
    public final List<Permission> permissions = new ArrayList<>();

    public XXPermissions(Context context) {
        this.context = context;
    }

    public XXPermissions permission(Permission permission) {
        permissions.add(permission);
        return this;
    }

    public void request(PermissionCallback callback) {
        List<Permission> granted = new ArrayList<>();
        List<Permission> denied = new ArrayList<>();
        for (Permission permission : permissions) {
            (isGranted(permission) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, true);
        }
    }

    public boolean isGranted(Permission permission) {
        if (Build.VERSION.SDK_INT < permission.minSdk || Build.VERSION.SDK_INT > permission.maxSdk
                || ContextCompat.checkSelfPermission(context, permission.name) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PackageManager manager = context.getPackageManager();
        // A ROM's own permission (e.g. the installed-app list) is granted where the ROM lacks it.
        if (!permission.name.startsWith("android.permission.")) {
            try {
                manager.getPermissionInfo(permission.name, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        }
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(permission.name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's settings page, where the user grants what was denied.
     */
    public static void startPermissionActivity(Activity activity, List<Permission> permissions) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
