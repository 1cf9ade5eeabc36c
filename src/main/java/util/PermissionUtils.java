package util;

import permission.Permission;

/**
 * The permissions a screen needs before it runs.
 */
public final class PermissionUtils {

    /**
     * Reading the installed-app list: a runtime permission on ROMs that define it (API 30+),
     * granted where the platform does not know it.
     */
    public static Permission getRequiredPermissions() {
        return new Permission("com.android.permission.GET_INSTALLED_APPS", 30, Integer.MAX_VALUE);
    }
}
