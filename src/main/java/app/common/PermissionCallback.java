package app.common;

import java.util.List;

import permission.Permission;

/**
 * The answer to a permission request: the granted ones (all = every one asked for), then the
 * denied ones (never = they can't be asked for again).
 */
public abstract class PermissionCallback {

    public abstract void onGranted(List<Permission> permissions, boolean all);

    public void onDenied(List<Permission> permissions, boolean never) {}
}
